/*
 * Builds GET requests from parallel name/value lists, sends them over HttpURLConnection and
 * pull-parses the XML reply into a flat list of strings. Each public request method first stores a
 * RequestType in the shared requestType field, then calls requestDataWithParameterPairs, which
 * reads that field to decide which tags, attributes or text to collect. The field is set before
 * the request and read during it, so calls on one instance must not overlap. Most requests go to
 * one PHP endpoint and differ only in query_type, while requestAddress goes to a reverse-geocoding
 * service. Failures are swallowed, so callers get whatever was collected, often an empty list.
 */
package kr.dormelor.angel_taxi;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DBCommunicationManager {

	/* Request type */
	enum RequestType {
		/**
		 * Selects the parsing rule in requestDataWithParameterPairs. GET_NONE and ADD_QUERY match
		 * no branch there, so their replies add nothing to the result list.
		 */
		GET_NONE,
		GET_SPONSORSHIP,
		GET_ADDRESS_1,
		GET_ADDRESS_2_3,
		GET_ADDRESS_1_2_3,
		GET_TAXI_FULL_NUMBER,
		GET_TAXI_INFO,
		GET_LOCATION_LIST,
		GET_LOCATION_CONVERSION,
		GET_ACTIVATION_CODE,
		ADD_QUERY,
	};
	/**
	 * Written by each request method just before it calls requestDataWithParameterPairs, and read
	 * on every event of the parse loop.
	 */
	private RequestType requestType;

	/**
	 * parameter(name : value) 쌍을 url-encoded타입으로 request하는 메소드
	 * @param urlpath request url 경로
	 * @param names parameter name 리스트
	 * @param values parameter value 리스트
	 * @return return 된 데이터 리스트 
	 */
	public List<String> requestDataWithParameterPairs(String urlpath, 
			List<String> names, List<String> values) {
		// Its layout depends on requestType. For sponsorship it is a run of (tag, text, info type)
		// triples; otherwise it holds attribute values in document order.
		List<String> resultStrings = new ArrayList<String>();
		// Text gathered inside a flagged sponsorship element; it is emitted and reset at the next
		// end tag.
		String resultString = "";
		// names and values are indexed together, so values must have at least as many entries as
		// names.
		int paramCount = names.size();
		HttpURLConnection urlConnection = null;
		try {
			for (int i=0; i<paramCount; ++i) {
				// The first pair opens the query string and the rest are joined with '&'. For
				// example, query_type "1" and taxi_number "a b" give
				// "?query_type=1&taxi_number=a+b". Only values are URL-encoded; names are appended
				// as given.
				if (i==0) {
					urlpath += "?";			
				}
				else {
					urlpath += "&";
				}
				urlpath += names.get(i) + "=" + 
					URLEncoder.encode(values.get(i),"UTF-8");
			}

			urlConnection = (HttpURLConnection)
			(new URL(urlpath)).openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			InputStream inputStream = urlConnection.getInputStream();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlParser = factory.newPullParser();
			// A null encoding lets the parser take the encoding from the XML declaration or its
			// default.
			xmlParser.setInput(inputStream,null);

			int eventType = xmlParser.getEventType();
			// True only between a start tag of interest and the next end tag, so whitespace
			// between elements is not collected.
			boolean innerElement = false;
			// Info type from the last Information tag seen. It carries over to later elements
			// until another Information tag changes it, and it stays empty before the first one.
			String addtionalType = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
					case XmlPullParser.START_TAG:
						String tag = xmlParser.getName();
						/* sponsorship에 대한 파서 */
						if (requestType == RequestType.GET_SPONSORSHIP &&
						(tag.compareTo("Sponsorship_Name")==0 || 
						tag.compareTo("Sponsorship_Link")==0 ||
						tag.compareTo("Sponsorship_Link_Message")==0 ||
						tag.compareTo("Information")==0)) {
							innerElement = true;
						}
						if (requestType == RequestType.GET_SPONSORSHIP &&
							tag.compareTo("Information")==0) {
							String typeStr = 
								xmlParser.getAttributeValue(null, "type");
							// A type attribute matching none of the four names leaves
							// addtionalType at its previous value.
							if (typeStr.compareTo("Stolen_Taxi")==0) {
								addtionalType = CommonOptions.InformationType.STOLEN_TAXI + "";
							}
							if (typeStr.compareTo("Invalid_Taxi")==0) {
								addtionalType = CommonOptions.InformationType.INVALID_TAXI + "";
							}
							if (typeStr.compareTo("News")==0) {
								addtionalType = CommonOptions.InformationType.NEWS + "";
							}
							if (typeStr.compareTo("3G_Data_Warning")==0) {
								addtionalType = CommonOptions.InformationType.WARNING_3G_DATA + "";
							}
						}						
						/* address parser */
						if (requestType == RequestType.GET_ADDRESS_1) {
							// Only the named attributes are kept, in the order the parser reports
							// them, across every element of the reply.
							for (int i=0; i<xmlParser.getAttributeCount();++i) {
								if (xmlParser.getAttributeName(i).equals("name1")) {
									resultStrings.add(xmlParser.getAttributeValue(i));
								}
							}
						}
						if (requestType == RequestType.GET_ADDRESS_2_3) {
							for (int i=0; i<xmlParser.getAttributeCount();++i) {
								if (xmlParser.getAttributeName(i).equals("name2") ||
									xmlParser.getAttributeName(i).equals("name3")	) {
									resultStrings.add(xmlParser.getAttributeValue(i));
								}
							}
						}
						if (requestType == RequestType.GET_ADDRESS_1_2_3) {
							for (int i=0; i<xmlParser.getAttributeCount();++i) {
								if (xmlParser.getAttributeName(i).equals("name1") ||
									xmlParser.getAttributeName(i).equals("name2") ||
									xmlParser.getAttributeName(i).equals("name3")	) {
									resultStrings.add(xmlParser.getAttributeValue(i));
								}
							}
						}
						/* location conversion */
						if (requestType == RequestType.GET_LOCATION_CONVERSION) {
							for (int i=0; i<xmlParser.getAttributeCount();++i) {
								if (xmlParser.getAttributeName(i).equals("location")) {
									resultStrings.add(xmlParser.getAttributeValue(i));
								}
							}
						}
						/* 보조 스트링 저장 */
						if (requestType == RequestType.GET_LOCATION_LIST || 
							requestType == RequestType.GET_TAXI_FULL_NUMBER ||
							requestType == RequestType.GET_TAXI_INFO ||
							requestType == RequestType.GET_ACTIVATION_CODE) {
							// Every attribute value of every element is appended, so values from
							// several elements are flattened into one list and callers must know
							// the element layout to split it.
							for (int i=0; i<xmlParser.getAttributeCount();++i) {
								resultStrings.add(xmlParser.getAttributeValue(i));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						tag = xmlParser.getName();
						// Runs for every end tag, the root included, so each closing element
						// yields three entries. For example,
						// <Sponsorship_Name>X</Sponsorship_Name> before any Information tag adds
						// "Sponsorship_Name", "X" and "".
						if (requestType == RequestType.GET_SPONSORSHIP) {
							resultStrings.add(tag);
							resultStrings.add(resultString);
							resultStrings.add(addtionalType);
							resultString = "";
							innerElement = false;
						}
						break;
					case XmlPullParser.TEXT:
						if (innerElement) {
							resultString += xmlParser.getText();
						}
						break;
				}				
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			// Any network, encoding or parse failure ends the loop early, and only the entries
			// collected before it are returned.
			e.printStackTrace();
		} finally {
			// The connection is released whether or not parsing succeeded.
			if (urlConnection != null)
				urlConnection.disconnect();
		}	
		return resultStrings;
	}
	
	/**
	 * 개인 서버에 대해 스폰서십을 요청하는 메소드
	 * @param taxiNumber 택시 번호
	 * @return return 된 데이터 리스트 
	 */
	public List<String> requestSponsorship(String taxiNumber) {
		// Must be set before the request so the parser extracts sponsorship text triples.
		requestType = RequestType.GET_SPONSORSHIP;
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		names.add("query_type"); values.add("1");
		names.add("taxi_number"); values.add(taxiNumber);
		return requestDataWithParameterPairs(
				"http://db.sponsor-server.example/angeltaxi.php",names,values);
	}
	
	/**
	 * 개인 서버에 대해 통신가능여부를 요청하는 메소드
	 * @return return 된 데이터 리스트 
	 */
	public List<String> requestPing() {
		// Uses the sponsorship parse rule, so a ping reply comes back as triples in the same shape
		// as requestSponsorship.
		requestType = RequestType.GET_SPONSORSHIP;
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		names.add("query_type"); values.add("0");
		return requestDataWithParameterPairs(
				"http://db.sponsor-server.example/angeltaxi.php",names,values);
	}
	
	/**
	 * 개인 서버에 대해 조회을 요청하는 메소드
	 * @param taxiNumber 택시 번호
	 * @return return 된 데이터 리스트 
	 */
	public List<String> requestUsed(String taxiNumber) {
		// ADD_QUERY has no parse branch, so the returned list is always empty; only the request
		// itself has an effect.
		requestType = RequestType.ADD_QUERY;
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		names.add("query_type"); values.add("2");
		names.add("taxi_number"); values.add(taxiNumber);
		return requestDataWithParameterPairs(
				"http://db.sponsor-server.example/angeltaxi.php",names,values);
	}
		
	/**
	 * 개인 서버에 대해 전체 지역 목록을 요청하는 메소드
	 * @return return 된 데이터 리스트 
	 */
	public List<String> requestLocationList() {
		// The location list reply is flattened into the attribute values of every element.
		requestType = RequestType.GET_LOCATION_LIST;
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		names.add("query_type"); values.add("6");
		return requestDataWithParameterPairs(
				"http://db.sponsor-server.example/angeltaxi.php",names,values);
	}
	
	/**
	 * 위치 좌표를 지역 이름으로 변환하는 메소드
	 * @param location 위치 좌표
	 * @return return 된 데이터 리스트 
	 */
	public List<String> requestLocationConversion(String location) {
		requestType = RequestType.GET_LOCATION_CONVERSION;
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		names.add("query_type"); values.add("7");
		// The location string is sent as one encoded value, so any separator inside it is
		// percent-encoded.
		names.add("API_location"); values.add(location);
		return requestDataWithParameterPairs(
				"http://db.sponsor-server.example/angeltaxi.php",names,values);
	}
	
	/**
	 * Daum에 대해 위치좌표를 주소로 변환하는 함수(xml)
	 * @param latitude 위도 좌표
	 * @param longitude 경도 좌표
	 * @param level 주소 레벨(1:name1 6:name2,name3 7:name1,name2,name3)
	 * @return return 된 데이터 리스트 
	 */
	public List<String> requestAddress(
			String latitude, String longitude, int level) {			
		// Levels other than 1, 6 and 7 leave requestType as the previous call set it, so the reply
		// is parsed with that earlier rule.
		if(level==1) requestType = RequestType.GET_ADDRESS_1;
		if(level==6) requestType = RequestType.GET_ADDRESS_2_3;
		if(level==7) requestType = RequestType.GET_ADDRESS_1_2_3;
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();		
		// The API key comes from CommonOptions. Coordinates are passed as strings and declared as
		// WGS84.
		names.add("apikey"); values.add(CommonOptions.getRGeoCodeAPIKey());
		names.add("latitude"); values.add(latitude);
		names.add("longitude"); values.add(longitude);
		names.add("format"); values.add("simple");
		names.add("output"); values.add("xml");
		names.add("inputCoordSystem"); values.add("WGS84");
		return requestDataWithParameterPairs(
				"http://apis.daum.net/local/geo/coord2addr",names,values);
	}
	
	/**
	 * 택시번호의 축약번호를 실제 이름으로 변환하는 메소드
	 * @param location 지역
	 * @param taxiNumber 축약된 택시번호
	 * @return return 된 데이터 리스트 
	 */
	public List<String> requestTaxiFullNumber(String location, String taxiNumber) {
		// The reply is flattened into all attribute values, like the taxi info and location list
		// requests.
		requestType = RequestType.GET_TAXI_FULL_NUMBER;
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		names.add("query_type"); values.add("4");
		names.add("location"); values.add(location);
		names.add("number"); values.add(taxiNumber);
		return requestDataWithParameterPairs(
				"http://db.sponsor-server.example/angeltaxi.php",names,values);
	}
	
	/**
	 * 택시 번호에 대한 택시 정보를 요청하는 메소드
	 * @param taxiNumber 택시 번호
	 * @return return 된 데이터 리스트
	 */
	public List<String> requestTaxiInfo(String taxiNumber) {
		requestType = RequestType.GET_TAXI_INFO;
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		names.add("query_type"); values.add("5");
		names.add("taxi_number"); values.add(taxiNumber);
		return requestDataWithParameterPairs(
				"http://db.sponsor-server.example/angeltaxi.php",names,values);
	}
		
	/**
	 * 등록요청시 필요한 인증번호를 반환
	 * @return return 된 데이터 리스트
	 */
	public List<String> requestActivationCode() {
		requestType = RequestType.GET_ACTIVATION_CODE;
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		names.add("query_type"); values.add("8");
		names.add("name"); values.add("activation_code");
		return requestDataWithParameterPairs(
				"http://db.sponsor-server.example/angeltaxi.php",names,values);
	}	
}
