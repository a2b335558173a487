/*
 * Shows the result screen after a taxi check. It reads the raw taxi info, date, address and
 * sponsor link extras from the launching Intent, parses the info through TaxiInfoManager, and
 * fills and lays out the text views. The OK button opens the sponsor link in a browser if one was
 * given; when a data warning text is set and the device is on a mobile network, it asks for
 * confirmation first. With no link, the button returns to Home and clears the activities above it.
 * initialize resets stored preferences and the history store, and isCellNetwork supports the link
 * warning.
 */
package kr.dormelor.angel_taxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kr.dormelor.R;
import kr.dormelor.common.HistoryManager;

public class DoneActivity extends Activity{

	private String info;
	private String date;
	private String address;
	private String sponsorLink;
	private String sponsorLinkMsg;
	
	/**
	 * Held so the anonymous listeners can use this activity as the Context for the dialog builder
	 * and the Intents.
	 */
	public DoneActivity thisActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		thisActivity = this;
		setContentView(R.layout.done);
		// All five extras are read with getStringExtra, so an absent extra is null; date is
		// dereferenced below and must be present.
		Intent intent = getIntent();
		info = intent.getStringExtra("info");
		date = intent.getStringExtra("date");
		address = intent.getStringExtra("address");
		sponsorLink = intent.getStringExtra("sponsorLink");
		sponsorLinkMsg = intent.getStringExtra("sponsorLinkMsg");
		
		TaxiInfoManager manager = new TaxiInfoManager();		
		// company, contact, number and sponsor are read from the manager after this call has
		// filled them.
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
		tempTextView = (TextView)findViewById(R.id.sponsor_info);
		tempTextView.setText(manager.sponsor);
		// The layout's default OK message is replaced only when a non-empty link message came with
		// the Intent.
		if (sponsorLinkMsg != null && sponsorLinkMsg.length() > 0) {
			tempTextView = (TextView)findViewById(R.id.ok_msg_for_done);
			tempTextView.setText(sponsorLinkMsg);
		}
		tempTextView = (TextView)findViewById(R.id.address_info);
		tempTextView.setText(getString(R.string.address_head)+" : "+address);
		
		/* Rearrange components */
		ViewRearrangeManager.rearrange(this,R.id.company_info,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.contact_info,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.number_info,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.time_info,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.sponsor_info,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.address_info,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.ok_msg_for_done,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.button_ok,ViewRearrangeManager.FRAME_LAYOUT,false);

		float timeTextSize = 1;
		// A date string longer than 10 characters is shown at 0.8 of the base text size so it
		// fits; shorter ones stay at 1.
		if (date.length() > 10) timeTextSize = 0.8F;

		ViewRearrangeManager.resizeText(this,R.id.company_info,1,false);
		ViewRearrangeManager.resizeText(this,R.id.contact_info,1,false);
		ViewRearrangeManager.resizeText(this,R.id.number_info,1,false);
		ViewRearrangeManager.resizeText(this,R.id.time_info,timeTextSize,false);
		ViewRearrangeManager.resizeText(this,R.id.sponsor_info,1,false);
		ViewRearrangeManager.resizeText(this,R.id.address_info,1,false);
		ViewRearrangeManager.resizeText(this,R.id.ok_msg_for_done,1,false);
		
		Button button_debug = (Button)findViewById(R.id.button_debug);
		button_debug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		Button button_ok = (Button)findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// A non-empty sponsor link takes priority over returning Home.
				if (sponsorLink != null && sponsorLink.length() > 0) {
					// The dialog appears only when a warning text exists and isCellNetwork reports
					// a connected mobile network; otherwise the link opens at once.
					if (
							CommonOptions.info3GDataWarning != null &&
							isCellNetwork()
						) {
						AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);						
						builder.setMessage(CommonOptions.info3GDataWarning);
						builder.setPositiveButton(R.string.button_ok, 
								new DialogInterface.OnClickListener() {		           
								   public void onClick(DialogInterface dialog, int which) {
									   // The link is opened through an implicit VIEW intent in the
									   // browsable category.
									   Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(sponsorLink));
									   intent.addCategory(Intent.CATEGORY_BROWSABLE);
									   startActivity(intent);
								   }
						});
						builder.setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {		           
								   // Cancel only dismisses the dialog and leaves the user on this
								   // screen.
								   public void onClick(DialogInterface dialog, int which) {
								   }
						});
						builder.setOnCancelListener(null);
						builder.show();
					}
					else {
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(sponsorLink));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						startActivity(intent);
					}
				}
				else {
					Intent intent = new Intent(thisActivity,Home.class);
					// CLEAR_TOP brings an existing Home instance forward and finishes the
					// activities above it in the task.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Marks the app as on first launch again, blanks both contact numbers and empties the history;
	 * commit writes the preferences synchronously.
	 */
	public void initialize() {
		/* clear all data informations */
		SharedPreferences pref = 
			getSharedPreferences(PreferencesKeys.KEY_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit_pref = pref.edit();		
		edit_pref.putBoolean(PreferencesKeys.KEY_FIRST_LAUNCH, true);
		edit_pref.putString(PreferencesKeys.KEY_CONTACT_NUM_1,"");
		edit_pref.putString(PreferencesKeys.KEY_CONTACT_NUM_2,"");
		edit_pref.commit();
		
		/* clear history */
		HistoryManager historyManager = new HistoryManager(this);
		historyManager.clearHistory();
	}
	
	/**
	 * Returns true only when the mobile network is both available and connected. Any exception
	 * while querying, such as a missing mobile NetworkInfo, yields false.
	 */
	private boolean isCellNetwork () {
		boolean isCell = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)
				this.getSystemService(Context.CONNECTIVITY_SERVICE);			
			NetworkInfo networkInfo = 
				connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean isMobileAvail = networkInfo.isAvailable();
			boolean isMobileConn = networkInfo.isConnected();
			if (isMobileAvail == true && isMobileConn == true) {
				isCell = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return isCell;
	}
	
	}
