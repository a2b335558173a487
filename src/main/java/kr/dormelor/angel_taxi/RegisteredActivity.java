/*
 * Shows the registered layout with its use button scaled to the screen. Pressing the button
 * returns RESULT_OK to the caller and closes.
 */
package kr.dormelor.angel_taxi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import kr.dormelor.R;

public class RegisteredActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.registered);	

		Button button_use = (Button) findViewById(R.id.button_use);
		button_use.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning getIntent() hands the caller back the intent it launched with, extras
				// included.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		
		ViewRearrangeManager.rearrange(this, R.id.button_use, ViewRearrangeManager.FRAME_LAYOUT, false);

		super.onCreate(savedInstanceState);
	}
}
