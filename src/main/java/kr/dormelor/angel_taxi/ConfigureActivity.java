/*
 * Edits the two contact numbers that texts go to, showing the saved values first. Done stores both
 * only when neither is empty, clears the first-launch flag and returns RESULT_OK; the "type" extra
 * changes only the background image.
 */
package kr.dormelor.angel_taxi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import kr.dormelor.R;

/**
 * The two contact numbers the SMS goes to. Opened with "type" first_configure on first launch,
 * configure from the capture screen.
 */
public class ConfigureActivity extends Activity {

	private EditText editContact1;
	private EditText editContact2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.configure);
		
		String type = getIntent().getStringExtra("type");
		findViewById(R.id.frame_configure).setBackgroundResource(
				"first_configure".equals(type) ? R.drawable.first_configure : R.drawable.configure);
		
		// Final so the click listener can write through it.
		final SharedPreferences pref = getSharedPreferences(PreferencesKeys.KEY_PREF_NAME, MODE_PRIVATE);
		editContact1 = (EditText)findViewById(R.id.edit_contact1);
		editContact2 = (EditText)findViewById(R.id.edit_contact2);
		editContact1.setText(pref.getString(PreferencesKeys.KEY_CONTACT_NUM_1, ""));
		editContact2.setText(pref.getString(PreferencesKeys.KEY_CONTACT_NUM_2, ""));
		
		Button button_done = (Button)findViewById(R.id.button_done);
		button_done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String num1 = editContact1.getText().toString();
				String num2 = editContact2.getText().toString();
				// Either field empty leaves the stored values and the first-launch flag untouched
				// and keeps the screen open.
				if (num1.length() == 0 || num2.length() == 0) {
					Toast.makeText(ConfigureActivity.this, R.string.not_enough_numbers, Toast.LENGTH_SHORT).show();
					return;
				}
				
				SharedPreferences.Editor edit_pref = pref.edit();
				edit_pref.putString(PreferencesKeys.KEY_CONTACT_NUM_1, num1);
				edit_pref.putString(PreferencesKeys.KEY_CONTACT_NUM_2, num2);
				edit_pref.putBoolean(PreferencesKeys.KEY_FIRST_LAUNCH, false);
				// commit writes synchronously, so the numbers are stored before finish hands
				// control back to the caller.
				edit_pref.commit();
				
				// The caller sees RESULT_OK only on this path; leaving by back gives Android's
				// default RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		/* Rearrange components */
		ViewRearrangeManager.rearrange(this,R.id.edit_contact1,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.edit_contact2,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.rearrange(this,R.id.button_done,ViewRearrangeManager.FRAME_LAYOUT,false);
		ViewRearrangeManager.resizeText(this,R.id.edit_contact1,1,false);
		ViewRearrangeManager.resizeText(this,R.id.edit_contact2,1,false);
		
		super.onCreate(savedInstanceState);
	}
}
