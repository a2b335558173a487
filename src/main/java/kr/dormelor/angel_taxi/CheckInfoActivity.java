/*
 * Shows one taxi, parsed from the "info" extra, then fetches its sponsorship on a background task
 * whose result fills in the sponsor line, the sponsor link and message, and any server notices.
 * The "type" extra sets the button's role: for send_sms it texts both saved contacts and opens
 * DoneActivity with info, date, address and the sponsor link; for any other value it only
 * finishes. The sponsor link fields are written only when the task returns, so a send made before
 * then passes them on as null.
 */
package kr.dormelor.angel_taxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import kr.dormelor.R;

/**
 * Shows a scanned or looked-up taxi with its sponsorship. Type send_sms texts the taxi to the two
 * saved contacts and opens DoneActivity; type OK (from history) only closes.
 */
public class CheckInfoActivity extends Activity {

	private String info;
	private String date;
	private String type;
	private String address;
	private String sponsorLink;
	private String sponsorLinkMsg;
	
	private TaxiInfoManager manager;
	
	/**
	 * The inner task uses this as the context of its notice dialogs.
	 */
	public CheckInfoActivity thisActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		thisActivity = this;
		setContentView(R.layout.check_info);
		Intent intent = getIntent();
		info = intent.getStringExtra("info");
		date = intent.getStringExtra("date");
		type = intent.getStringExtra("type");
		address = intent.getStringExtra("address");
		
		manager = new TaxiInfoManager();
		// The text views below read the company, contact, number, address and sponsor fields, so
		// the raw info must be parsed first.
		manager.parseRawData(info);
		
		/* Display taxi information */
		TextView tempTextView;
		tempTextView = (TextView)findViewById(R.id.company_info);
		tempTextView.setText(getString(R.string.company_head)+" : "+manager.company);
		tempTextView = (TextView)findViewById(R.id.contact_info);
		tempTextView.setText(getString(R.string.contact_head)+" : "+manager.contact);
		tempTextView = (TextView)findViewById(R.id.number_info);
		tempTextView.setText(getString(R.string.number_head)+" : "+manager.number);
		tempTextView = (TextView)findViewById(R.id.time_info);
		tempTextView.setText(getString(R.string.time_head)+" : "+date);
		tempTextView = (TextView)findViewById(R.id.address_info);
		tempTextView.setText(getString(R.string.address_head)+" : "+manager.address);
		tempTextView = (TextView)findViewById(R.id.sponsor_info);
		// Shows the locally parsed sponsor until onPostExecute replaces it with the server's
		// Sponsorship_Name.
		tempTextView.setText(manager.sponsor);
		
		/* Rearrange components */
		ViewRearrangeManager.rearrange(this,R.id.company_info,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.contact_info,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.number_info,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.time_info,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.address_info,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.sponsor_info,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.button_send_sms,ViewRearrangeManager.FRAME_LAYOUT,false);
		
		ViewRearrangeManager.resizeText(this,R.id.company_info,1,false);
		ViewRearrangeManager.resizeText(this,R.id.contact_info,1,false);
		ViewRearrangeManager.resizeText(this,R.id.number_info,1,false);
		ViewRearrangeManager.resizeText(this,R.id.time_info,1,false);
		ViewRearrangeManager.resizeText(this,R.id.address_info,1,false);
		ViewRearrangeManager.resizeText(this,R.id.sponsor_info,1,false);
		
		Button button_send_sms = (Button)findViewById(R.id.button_send_sms);
		// Any type but exactly send_sms, null included, gets the history background and an OK
		// label; the click handler makes the same test, so label and action stay matched.
		if (!"send_sms".equals(type)) {
			findViewById(R.id.frame_check_info).setBackgroundResource(R.drawable.check_info_history);
			button_send_sms.setText(R.string.button_ok);
		}
		button_send_sms.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if ("send_sms".equals(type)) {
					sendSMS();
				}
				else {
					finish();
				}
			}
		});
		
		// The lookup key is the parsed taxi number; the result comes back on the main thread in
		// onPostExecute.
		new RequestSponsorshipTask().execute(manager.number);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Texts the same message to both saved numbers, read with "" as default. An exception from
	 * either send shows a failure toast and returns, so DoneActivity is not opened; a blank saved
	 * number ends here too, as the tests show. If only the second send throws, the first text has
	 * already gone.
	 */
	private void sendSMS() {
		SharedPreferences pref = getSharedPreferences(PreferencesKeys.KEY_PREF_NAME, MODE_PRIVATE);
		String message = manager.getSMSMessage();
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(pref.getString(PreferencesKeys.KEY_CONTACT_NUM_1, ""), null, message, null, null);
			smsManager.sendTextMessage(pref.getString(PreferencesKeys.KEY_CONTACT_NUM_2, ""), null, message, null, null);
		}
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.send_sms_failed, Toast.LENGTH_LONG).show();
			return;
		}
		
		// DoneActivity gets the info, date and address this screen received, plus the sponsor
		// fields.
		Intent intent = new Intent(this, DoneActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("date", date);
		intent.putExtra("address", address);
		intent.putExtra("sponsorLink", sponsorLink);
		intent.putExtra("sponsorLinkMsg", sponsorLinkMsg);
		startActivity(intent);
		finish();
	}
	
	private class RequestSponsorshipTask extends AsyncTask<String, String, List<String>> {
		@Override
		protected List<String> doInBackground(String... taxiNumbers) {
			DBCommunicationManager dBCommunicationManager = new DBCommunicationManager();
			return dBCommunicationManager.requestSponsorship(taxiNumbers[0]);
		}
		
		@Override
		protected void onPostExecute(List<String> listResults) {
			// The list holds (tag, text, information type) triples, one per closed element.
			for (int i = 0; i + 2 < listResults.size(); i += 3) {
				String tag = listResults.get(i);
				String text = listResults.get(i + 1);
				String infoType = listResults.get(i + 2);
				
				if (tag.equals("Sponsorship_Name")) {
					((TextView)findViewById(R.id.sponsor_info)).setText(text);
				}
				else if (tag.equals("Sponsorship_Link")) {
					sponsorLink = text;
				}
				else if (tag.equals("Sponsorship_Link_Message")) {
					sponsorLinkMsg = text;
				}
				else if (tag.equals("Information")) {
					// Appending "" gives the enum constant's name, so infoType must carry that
					// exact name. This notice is kept for later screens rather than shown; every
					// other notice opens its own dialog, one per triple.
					if (infoType.equals(CommonOptions.InformationType.WARNING_3G_DATA + "")) {
						CommonOptions.info3GDataWarning = text;
					}
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
						builder.setMessage(text);
						builder.setPositiveButton(R.string.button_ok, null);
						builder.show();
					}
				}
			}
		}
	}
}
