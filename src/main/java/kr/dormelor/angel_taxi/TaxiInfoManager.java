/*
 * Splits taxi details from a pipe-delimited string, joins them back, and formats them as an SMS
 * text.
 */
package kr.dormelor.angel_taxi;

import java.util.StringTokenizer;

public class TaxiInfoManager {
	public String company = null, contact = null, number = null, sponsor = null, address = null;
	
	/**
	 * Returns true only with at least four tokens; the fifth, address, is optional.
	 * StringTokenizer skips empty fields, so a||b yields two tokens. On false, fields already read
	 * stay set.
	 */
	public boolean parseRawData(String rawData) {
		StringTokenizer tokenizer = new StringTokenizer(rawData, "|");
		
		if(tokenizer.hasMoreTokens()) {
			company = tokenizer.nextToken();
			if(tokenizer.hasMoreTokens()) {
				contact = tokenizer.nextToken();
				if(tokenizer.hasMoreTokens()) {
					number = tokenizer.nextToken();
					if(tokenizer.hasMoreTokens()) {
						sponsor = tokenizer.nextToken();
						if(tokenizer.hasMoreTokens()) {
							address = tokenizer.nextToken();
						}
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Leaves out address, so parsing this output leaves address unchanged.
	 */
	public String makeRawData() {
		return company + "|" + contact + "|" + number + "|" + sponsor;
	}
	
	public String getSMSMessage() {
		return String.format("업체:%s\n번호:%s\n차량:%s\n위치:%s", company, contact, number, address);
	}
}
