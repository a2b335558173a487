/*
 * Runs the main screen: it checks location access, then fetches data from the server through a
 * chain of AsyncTasks and lets the user look up a taxi by region and number. Each task's
 * onPostExecute runs on the UI thread and starts the next step: activation code, then region list,
 * then location updates, then address lookup, then a conversion that preselects the region
 * spinner. A query first looks up full taxi numbers and then the taxi info. The info is saved to
 * history and opens CheckInfoActivity. State passes between steps through the activity's fields
 * and CommonOptions.
 */
package kr.dormelor.angel_taxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Date;
import java.util.List;

import kr.dormelor.R;
import kr.dormelor.common.HistoryManager;
import kr.dormelor.common.android.CaptureActivity;

public class Home extends Activity {
	/**
	 * Request code that onActivityResult matches for a scan result.
	 */
	final private int REQUEST_QR_CODE = 1;
	
	/**
	 * Kept so inner listeners and tasks can pass the activity as a Context.
	 */
	private Home thisActivity;
	
	/**
	 * Mirrors the visibility of the spinner, number field and query button. Only
	 * setVisibilityNumberInputViews changes it, and both the toggle button and onTouchEvent read
	 * it.
	 */
	private boolean isNumberInputViewsVisible;

	private Spinner spinnerLocation;
	/**
	 * Region text sent with the number lookup; null until onItemSelected first runs.
	 */
	private String strLocation;
	private String strNumber;
	
	/**
	 * Set as strings by the location listener and read by RequestAddressTask on a background
	 * thread.
	 */
	private String latitude;
	private String longitude;
	private String addressAPI;
	private String addressTaxiNumber;
	/**
	 * Display address, set only when the address lookup returns exactly three items. It stays null
	 * until then and is appended to saved taxi data.
	 */
	private String address;
	private LocationListener locationListener;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.home);
	    
	    thisActivity = this;
	    
	    // request for location service.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Defaults to on. The dialog below can turn it off, and RequestLocationListTask reads it
		// later to decide whether to start location updates.
		CommonOptions.useLocationService = true;
		// The prompt appears only when both the network and GPS providers are off.
		if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setMessage(R.string.message_request_location_enabling);
			alert.setTitle(R.string.title_request_location_enabling);
			alert.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						CommonOptions.useLocationService = true;
					}
				}
			});
			alert.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_NEGATIVE) {
						CommonOptions.useLocationService = false;
					}
				}
			});

			alert.show();
		}
		
		spinnerLocation = (Spinner) findViewById(R.id.spinner_location);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.locations, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLocation.setAdapter(adapter);
		spinnerLocation.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Concatenating with an empty string turns the selected CharSequence item into a
				// String.
				strLocation = spinnerLocation.getSelectedItem() + "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		Button button_query_with_number = (Button) findViewById(R.id.button_query_with_number);
		button_query_with_number.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting activity for first launch.
				SharedPreferences pref = getSharedPreferences(PreferencesKeys.KEY_PREF_NAME, MODE_PRIVATE);
				// A missing key counts as a first launch, so FirstLaunchActivity keeps opening
				// until the key is stored as false. Otherwise the click flips the input views
				// between shown and hidden.
				boolean firstLaunchChecker =  pref.getBoolean(PreferencesKeys.KEY_FIRST_LAUNCH, true);
				if(firstLaunchChecker){
					Intent i = new Intent(thisActivity, FirstLaunchActivity.class);
					startActivity(i);
				}
				else{
					setVisibilityNumberInputViews(!isNumberInputViewsVisible ? true : false);
					return;
				}
			}
		});
		
		Button button_query = (Button) findViewById(R.id.button_query);
		button_query.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editText_number = (EditText) findViewById(R.id.editText_number);
				strNumber = editText_number.getText().toString();
				// The lookup runs off the UI thread with strLocation and strNumber as they stand
				// at the click.
				new RequestTaxiFullNumberTask().execute();
			}
		});
		
		// Scales each view's size and margins from a 480x800 portrait baseline. The first two sit
		// in a FrameLayout and the rest in a LinearLayout, matching the cast that
		// ViewRearrangeManager makes.
		ViewRearrangeManager.rearrange(this, R.id.button_query_with_number, ViewRearrangeManager.FRAME_LAYOUT, false);
		ViewRearrangeManager.rearrange(this, R.id.linear_number_input, ViewRearrangeManager.FRAME_LAYOUT, false);
		ViewRearrangeManager.rearrange(this, R.id.spinner_location, ViewRearrangeManager.LINEAR_LAYOUT, false);
		ViewRearrangeManager.rearrange(this, R.id.editText_number, ViewRearrangeManager.LINEAR_LAYOUT, false);
		ViewRearrangeManager.rearrange(this, R.id.button_query, ViewRearrangeManager.LINEAR_LAYOUT, false);
		
		// A factor of 1 keeps the layout's text size and scales it only by screen width.
		ViewRearrangeManager.resizeText(this, R.id.button_query_with_number, 1f, false);
		ViewRearrangeManager.resizeText(this, R.id.editText_number, 1f, false);
		ViewRearrangeManager.resizeText(this, R.id.button_query, 1f, false);
		
		// Stays hidden until RequestActivationCodeTask finds the app activated.
		findViewById(R.id.button_query_with_number).setVisibility(View.INVISIBLE);
		setVisibilityNumberInputViews(false);
		
		// Starts the server chain; each later task is launched from the previous one's
		// onPostExecute.
		new RequestActivationCodeTask().execute();
		
		// Setting activity for first launch.
		SharedPreferences pref = getSharedPreferences(PreferencesKeys.KEY_PREF_NAME, MODE_PRIVATE);
		boolean firstLaunchChecker =  pref.getBoolean(PreferencesKeys.KEY_FIRST_LAUNCH, true);
		if(firstLaunchChecker){
			Intent i = new Intent(this, FirstLaunchActivity.class);
			startActivity(i);
		}
		
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Stops location callbacks so that no more RequestAddressTask instances start after the
		// activity is gone.
		if(locationListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		
		// Reached only for touches that no child view handles. A tap on empty space hides the
		// input views if they are shown; otherwise it opens the first-launch screen or the capture
		// screen.
		if(action == MotionEvent.ACTION_DOWN) {
			if(isNumberInputViewsVisible) {
				setVisibilityNumberInputViews(false);
			}
			else {
				SharedPreferences pref = getSharedPreferences(PreferencesKeys.KEY_PREF_NAME, MODE_PRIVATE);
				boolean firstLaunchChecker =  pref.getBoolean(PreferencesKeys.KEY_FIRST_LAUNCH, true);
				if(firstLaunchChecker){
					Intent i = new Intent(this, FirstLaunchActivity.class);
					startActivity(i);
				}
				else{
					Intent intent = new Intent(this, CaptureActivity.class);
					startActivity(intent);
				}
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		switch (requestCode) {
		case REQUEST_QR_CODE:
			// The scanned text comes back as the info extra and is forwarded unchanged to
			// CheckInfoActivity.
			if(resultCode == RESULT_OK) {
				String code = data.getStringExtra("info");
				
				Intent intent = new Intent(this, CheckInfoActivity.class);
				intent.putExtra("info", code);
				
				startActivity(intent);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setVisibilityNumberInputViews(boolean isVisible) {
		View view;
		
		view = findViewById(R.id.spinner_location);
		// INVISIBLE keeps the views' layout space, so the screen does not shift when they toggle.
		view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		
		view = findViewById(R.id.editText_number);
		view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);

		view = findViewById(R.id.button_query);
		view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		
		// Updated last so the flag matches what was just applied.
		isNumberInputViewsVisible = isVisible;
	}
	
	private void queryLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A new listener replaces any earlier one in the field, and onDestroy unregisters the one
		// stored there.
		locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		
			@Override
			public void onProviderEnabled(String provider) {
			}
		
			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
				
				new RequestAddressTask().execute();
			}
		};
		
        if(CommonOptions.useLocationService) {
			String provider;
			
        	// Network is preferred; GPS is picked whenever network is off.
        	if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        		provider = LocationManager.NETWORK_PROVIDER;
        	else
        		provider = LocationManager.GPS_PROVIDER;
        	
	        // Minimum interval 500 ms and distance 1000 m. Every fix starts another
	        // RequestAddressTask until onDestroy removes the listener.
	        locationManager.requestLocationUpdates(provider, 500, 1000, locationListener);
        }
	}
	
	/**
	 * Formats local time in twelve-hour form with a leading AM or PM. For example, 13:05 gives PM
	 * 01:05, 00:07 gives AM 12:07 and 12:30 gives PM 12:30.
	 */
	public String getCurTimeString() {
		Date now = new Date(System.currentTimeMillis());

		int h = now.getHours();
		int m = now.getMinutes();

		String amString = "AM";
		if (h >= 12) {
			h -= 12;
			amString = "PM";
		}
		if (h == 0) {
			h = 12;
		}
		String hourString = "";
		if (h < 10) {
			hourString = "0";
		}
		hourString += h;

		String minutesString = "";
		if (m < 10) {
			minutesString = "0";
		}
		minutesString += m;

		return amString + " " + hourString + ":" + minutesString;

	}

	/**
	 * Fetches the activation code, then starts RequestLocationListTask whatever the result.
	 */
	private class RequestActivationCodeTask extends AsyncTask<String, String, List<String>> {
		@Override
		protected List<String> doInBackground(String... params) {
			DBCommunicationManager dBCommunicationManager = new DBCommunicationManager();
			List<String> listResults = dBCommunicationManager.requestActivationCode();

			return listResults;
		}

		@Override
		protected void onPostExecute(List<String> listResults) {
			if(listResults.size() > 0) {
				// The first item must parse as an integer. isActivated(1) then decides whether the
				// number-query button is shown.
				CommonOptions.activationCode = Integer.parseInt(listResults.get(0));

				if(CommonOptions.isActivated(1))
					findViewById(R.id.button_query_with_number).setVisibility(View.VISIBLE);
			}

			new RequestLocationListTask().execute();
		}
	}

	/**
	 * Sends the latest fix to the server and keeps the address it returns; one instance runs per
	 * location update.
	 */
	private class RequestAddressTask extends AsyncTask<String, String, List<String>> {
		@Override
		protected List<String> doInBackground(String... params) {
			DBCommunicationManager dBCommunicationManager = new DBCommunicationManager();
			List<String> listAddress = dBCommunicationManager.requestAddress(latitude, longitude, 7);
			
			return listAddress;
		}

		@Override
		protected void onPostExecute(List<String> listAddress) {
			// Item 0 goes to region conversion. Items 1 and 2 form the display address only when
			// the list has exactly three items; otherwise address keeps its earlier value.
			if(listAddress.size() > 0) {
				addressAPI = listAddress.get(0);
				
				if(listAddress.size() == 3)
					address = listAddress.get(1) + " " + listAddress.get(2);
				
				new RequestLocationConversionTask().execute(addressAPI);
			}
		}
	}
	
	/**
	 * Maps the server address to a region name and selects the matching spinner entry.
	 */
	private class RequestLocationConversionTask extends AsyncTask<String, String, List<String>> {
		@Override
		protected List<String> doInBackground(String... srcLocations) {
			DBCommunicationManager dBCommunicationManager = new DBCommunicationManager();
			List<String> listConvertedLocation = dBCommunicationManager.requestLocationConversion(srcLocations[0]);
			
			return listConvertedLocation;
		}

		@Override
		protected void onPostExecute(List<String> listConvertedLocation) {
			if(listConvertedLocation.size() > 0) {
				addressTaxiNumber = listConvertedLocation.get(0);
				
				// Every entry is checked, so the last match wins. With no match, the selection is
				// left as it was.
				for(int i=0; i<spinnerLocation.getCount(); i++) {
					String location = (String) spinnerLocation.getItemAtPosition(i);
					// A changed selection is reported through onItemSelected, which updates
					// strLocation.
					if(location.equals(addressTaxiNumber))
						spinnerLocation.setSelection(i);
				}
			}
		}
	}
	
	/**
	 * Fetches region names. The resource list stays in the spinner when the server returns none.
	 */
	private class RequestLocationListTask extends AsyncTask<String, String, List<String>> {
		@Override
		protected List<String> doInBackground(String... params) {
			DBCommunicationManager dBCommunicationManager = new DBCommunicationManager();
			List<String> listLocations = dBCommunicationManager.requestLocationList();
			
			return listLocations;
		}

		@Override
		protected void onPostExecute(List<String> listLocations) {
			if(listLocations.size() > 0) {
				spinnerLocation = (Spinner) findViewById(R.id.spinner_location);
				ArrayAdapter<String> adapter= new ArrayAdapter<String>(thisActivity,
		        		android.R.layout.simple_spinner_item, listLocations);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Replacing the adapter resets the spinner's selection, so strLocation is
				// refreshed through onItemSelected.
				spinnerLocation.setAdapter(adapter);
			}
			
			// Location updates start only after the list is in place, so the later conversion step
			// searches the server's region names.
			if(CommonOptions.useLocationService)
				queryLocation();
		}
	}
	
	/**
	 * Looks up full taxi numbers for the chosen region and the typed number.
	 */
	private class RequestTaxiFullNumberTask extends AsyncTask<String, String, List<String>> {
		@Override
		protected List<String> doInBackground(String... params) {
			DBCommunicationManager dBCommunicationManager = new DBCommunicationManager();
			List<String> listFullNumbers = dBCommunicationManager.requestTaxiFullNumber(strLocation, strNumber);
			
			return listFullNumbers;
		}
		
		@Override
		protected void onPostExecute(final List<String> listFullNumberResults) {
			// No match shows a notice, one match goes straight to the info lookup, and several let
			// the user pick one from a list.
			if(listFullNumberResults.size() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
				
				builder.setMessage(R.string.not_registered_taxi);
				builder.setPositiveButton(R.string.button_ok, null);
				builder.show();
			}
			else if(listFullNumberResults.size() == 1) {
				new RequestTaxiInfoTask().execute(listFullNumberResults.get(0));
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
    			builder.setTitle(R.string.choose_taxi);
    			// The tapped index picks the same element from listFullNumberResults, which is
    			// final so that the listener can read it.
    			builder.setItems(listFullNumberResults.toArray(new CharSequence[listFullNumberResults.size()]), new DialogInterface.OnClickListener() {
    			    public void onClick(DialogInterface dialog, int item) {
    			    	new RequestTaxiInfoTask().execute(listFullNumberResults.get(item));
    			    }
    			});
    			builder.show();
			}
		}
	}
	
	private class RequestTaxiInfoTask extends AsyncTask<String, String, List<String>> {
		@Override
		protected List<String> doInBackground(String... taxiNumbers) {
			DBCommunicationManager dBCommunicationManager = new DBCommunicationManager();
			List<String> listStrInfo = dBCommunicationManager.requestTaxiInfo(taxiNumbers[0]);
			
			return listStrInfo;
		}
		
		@Override
		protected void onPostExecute(List<String> listTaxiInfo) {
			if(listTaxiInfo.size() != 0) {
				String rawData = listTaxiInfo.get(0);
				
				// Appends a DormeLor marker and the current address as extra pipe-separated
				// fields; a null address is written as the text null.
				rawData += "|DormeLor|" + address + "|";
				
				HistoryManager manager = new HistoryManager(thisActivity);
				manager.addHistoryItem(rawData);
				manager.trimHistory();
			
				Intent intent = new Intent(thisActivity, CheckInfoActivity.class);
				intent.putExtra("info", rawData);
				intent.putExtra("date", getCurTimeString());
				// Marks this launch with type send_sms and the current time, unlike the scan path,
				// which sends only info.
				intent.putExtra("type", "send_sms");
				intent.putExtra("address", address);
				startActivity(intent);
			}
		}
	}
}
