/*
 * Drives first-run setup. A touch opens ConfigureActivity with type first_configure, a successful
 * configure opens RegisteredActivity, and a successful registration finishes this screen.
 */
package kr.dormelor.angel_taxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import kr.dormelor.R;

public class FirstLaunchActivity extends Activity {

	/* request codes */
	private final int REQUEST_CODE_CONFIGURE = 0;
	private final int REQUEST_CODE_REGISTERED = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.first_launch);		
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN starts configuration, and each such touch launches it again.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			Intent intent = new Intent(FirstLaunchActivity.this,
					ConfigureActivity.class);
			intent.putExtra("type", "first_configure");
			startActivityForResult(intent, REQUEST_CODE_CONFIGURE);
		}

		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both steps need RESULT_OK; a cancelled or failed result leaves this screen open, waiting
		// for another touch.
		if (resultCode==Activity.RESULT_OK) {
			if(requestCode == REQUEST_CODE_CONFIGURE){
				Intent intent = new Intent(FirstLaunchActivity.this,
						RegisteredActivity.class);
				startActivityForResult(intent, REQUEST_CODE_REGISTERED);
			}
			if(requestCode == REQUEST_CODE_REGISTERED){
				finish();
			}		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
}
