/*
 * Runs a barcode scanning screen: a SurfaceView preview is fed by the shared CameraManager, and a
 * CaptureActivityHandler drives decoding and calls handleDecode with each result. The camera is
 * opened in onResume when the surface already exists, or else in surfaceCreated, and onPause stops
 * the handler and closes the driver; the front/rear toggle reuses that pause/resume pair. A
 * decoded result is combined with the latest address, saved to history, shown by CheckInfoActivity
 * and reported in the background. Location updates, when enabled, refresh latitude and longitude
 * and start an address lookup that later fills the address field.
 */
package kr.dormelor.common.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kr.dormelor.R;
import kr.dormelor.angel_taxi.CheckInfoActivity;
import kr.dormelor.angel_taxi.CommonOptions;
import kr.dormelor.angel_taxi.ConfigureActivity;
import kr.dormelor.angel_taxi.DBCommunicationManager;
import kr.dormelor.angel_taxi.HistoryActivity;
import kr.dormelor.angel_taxi.TaxiInfoManager;
import kr.dormelor.angel_taxi.ViewRearrangeManager;
import kr.dormelor.common.BarcodeFormat;
import kr.dormelor.common.HistoryManager;
import kr.dormelor.common.ResultMetadataType;
import kr.dormelor.common.VerticalTextView;
import kr.dormelor.common.camera.CameraManager;

public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * Filled once by the static block below with four metadata types.
     */
    private static final Set<ResultMetadataType> DISPLAYABLE_METADATA_TYPES = new HashSet<ResultMetadataType>(5);
    static {
        DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ISSUE_NUMBER);
        DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.SUGGESTED_PRICE);
        DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
        DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.POSSIBLE_COUNTRY);
    }


    /**
     * Created by initCamera only when null, and stopped and nulled in onPause, so it is null
     * whenever the camera is closed; callers check it before sending messages.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Set from the launching intent in onResume and handed to the handler when initCamera creates
     * it; null unless the intent carries the scan action.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private HistoryManager historyManager;
  	/**
  	 * Guards the one-time flash and front-camera probe in surfaceCreated; only onCreate resets it.
  	 */
  	private boolean initiallized;
    private VerticalTextView statusView;
    /**
     * Set by handleDecode and cleared by resetStatusView; while non-null in standalone mode, the
     * back key restarts the preview instead of leaving.
     */
    private kr.dormelor.common.Result lastResult;
  	/**
  	 * Mirrors the last state requested through flashOnOff, not a value read back from the camera.
  	 */
  	private boolean flashOn;
  	/**
  	 * True selects the front camera; passed to openDriver on every open and forced back to false
  	 * after each decode.
  	 */
  	private boolean frontBack;
  	private boolean hasFlash;
  	private boolean hasFrontCamera;
		/**
		 * Window brightness saved in onCreate and restored when leaving front-camera mode.
		 */
		private float defaultBrightness;

  	
  	/**
  	 * Coordinates are kept as decimal strings; address holds the space-joined lookup result and
  	 * stays empty until a lookup completes.
  	 */
  	private String latitude, longitude, address;
  	private LocationListener locationListener;
    private Source source;

    private enum Source {
        NATIVE_APP_INTENT,
        NONE
    }


    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Window window = getWindow();
        // Keeps the display on for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.capture);
        // Initialises the shared CameraManager that every later CameraManager.get() call in this
        // activity relies on.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        
        // These flags are read by onResume, surfaceCreated and onKeyDown, so they are set before
        // any of those can run.
        initiallized = false;

        handler = null;
        lastResult = null;
        hasSurface = false;
        historyManager = new HistoryManager(this);
        inactivityTimer = new InactivityTimer(this);
        
        Button button_history;
        Button button_cancle;
        Button button_configure;
        Button button_debug;
        Button button_flash;
        Button button_front_back;

        button_history = (Button) findViewById(R.id.button_history);
        button_cancle = (Button) findViewById(R.id.button_cancle);
        button_configure = (Button) findViewById(R.id.button_configure);
        button_debug = (Button) findViewById(R.id.button_debug);
        button_flash = (Button) findViewById(R.id.button_flash);
        button_front_back = (Button) findViewById(R.id.button_front_back);
       
        button_history.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		activateHistory();
        	}
        });
        
        button_cancle.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		finish();
        	}
        });
        
        button_configure.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		activateConfigure();
        	}
        });
        
        button_debug.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        	}
        });
        
        button_flash.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		flashOnOff();
        	}
        });
        
        button_front_back.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		cameraFrontBack();
        	}
        });

        // Starts empty so decode can append it even before any location lookup has finished.
        address = "";
        
        // Acquire a reference to the system Location Manager
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            // Each fix overwrites both coordinates and starts a new lookup, which reads the fields
            // when its background work runs.
            public void onLocationChanged(Location location) {
              // Called when a new location is found by the location provider.
            	
            	latitude = location.getLatitude()+"";
            	longitude = location.getLongitude()+"";

            	new RequestAddressTask().execute();
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {
        	}

            public void onProviderDisabled(String provider) {
            }
          };

        // With the option off, no listener is registered and address stays empty.
        if(CommonOptions.useLocationService) {

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            // Prefers the network provider when enabled, else GPS; a cached fix starts an address
            // lookup immediately instead of waiting for the first update.
            Location current = locationManager.getLastKnownLocation(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)?LocationManager.NETWORK_PROVIDER:LocationManager.GPS_PROVIDER);
            
            if(current != null) {

            	latitude = current.getLatitude()+"";
            	longitude = current.getLongitude()+"";
            	
            	new RequestAddressTask().execute();
            }

            // Register the listener with the Location Manager to receive location updates
            locationManager.requestLocationUpdates(
            				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)?
            						LocationManager.NETWORK_PROVIDER:LocationManager.GPS_PROVIDER, 500, 50, locationListener);
        }
        
    	ViewRearrangeManager.rearrange(this, R.id.linear_buttons, ViewRearrangeManager.FRAME_LAYOUT, true);
    	ViewRearrangeManager.rearrange(this, R.id.button_history, ViewRearrangeManager.LINEAR_LAYOUT, true);
    	ViewRearrangeManager.rearrange(this, R.id.button_cancle, ViewRearrangeManager.LINEAR_LAYOUT, true);
    	ViewRearrangeManager.rearrange(this, R.id.button_configure, ViewRearrangeManager.LINEAR_LAYOUT, true);

    	ViewRearrangeManager.rearrange(this, R.id.linear_buttons2, ViewRearrangeManager.FRAME_LAYOUT, true);
    	ViewRearrangeManager.rearrange(this, R.id.button_flash, ViewRearrangeManager.LINEAR_LAYOUT, true);
    	ViewRearrangeManager.rearrange(this, R.id.button_front_back, ViewRearrangeManager.LINEAR_LAYOUT, true);

    	// Scanning always starts on the rear camera with the flash flag off.
    	flashOn = false;
    	frontBack = false;
    	
    	// Saves the current brightness so switchCamera can restore it when returning to the rear
    	// camera.
    	try {
    	       	WindowManager.LayoutParams lp = getWindow().getAttributes();
    	       	defaultBrightness = lp.screenBrightness;
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears lastResult, so a back press right after resuming falls through to the default
        // handling.
        resetStatusView();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. 
            // Therefore surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder, frontBack);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Intent 에서 넘어온 정보를 파악한다.
        Intent intent = getIntent();
        // These fields are read when initCamera creates the handler, which on the hasSurface path
        // above has already happened by this point.
        String action = intent == null ? null : intent.getAction();

        // 만약 intent 에서 넘어온 정보가 있으면..
        if (intent != null && action != null) {

        	// 만약 다른 Activity에서 넘어온 Scan 명령일 경우...
            if (action.equals("dormelor.common.android.SCAN")) {
                // Only this custom action marks an external request, which makes the back key
                // return RESULT_CANCELED; formats are parsed from the intent by
                // DecodeFormatManager.
                source = Source.NATIVE_APP_INTENT;
                decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);                
            } else {
                source = Source.NONE;
                decodeFormats = null;
            }
            // Read for any action, not only the scan action.
            characterSet = intent.getStringExtra("CHARACTER_SET");
            
        } else {
            source = Source.NONE;
            decodeFormats = null;
            characterSet = null;
        }

        // A ping goes out on every resume, including the one inside cameraFrontBack.
        new RequestPingTask().execute();            	
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The handler is stopped before the driver is closed, and nulling it lets initCamera
            // build a fresh one on the next open.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // removeUpdates runs whether or not the listener was registered in onCreate.
        inactivityTimer.shutdown();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An external scan request is cancelled back to its caller and the activity ends.
            if (source == Source.NATIVE_APP_INTENT) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            } else if ((source == Source.NONE) && lastResult != null) {
                resetStatusView();
                if (handler != null) {
                    handler.sendEmptyMessage(R.id.restart_preview);
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
        	// Handle these events so they don't launch the Camera app
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onConfigurationChanged (Configuration config) {
        super.onConfigurationChanged(config);
     }
    
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera at most once per surface, the one frontBack names.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder, frontBack);
        }
        
        // Runs once per activity instance, after the camera has been opened above.
        if(!initiallized) {
            
            hasFlash = CameraManager.get().getHasFlash();
            hasFrontCamera = CameraManager.get().getHasFrontCamera();
            
            if(!hasFlash) {
            	Button button_flash = (Button)findViewById(R.id.button_flash);
            	button_flash.setVisibility(View.INVISIBLE);
            }
            else {
            	// With a flash present the camera starts in automatic mode while flashOn stays
            	// false, so the first flashOnOff call requests flash on.
            	CameraManager.get().setFlashAuto();
            }
            
            if(!hasFrontCamera) {
            	Button button_front_back = (Button)findViewById(R.id.button_front_back);
            	button_front_back.setVisibility(View.INVISIBLE);
            }
            
            initiallized = true;
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
        // surface that is gone.
        hasSurface = false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * A valid barcode has been found, so give an indication of success and show the results.
     *
     * @param rawResult   The contents of the barcode.
     * @param barcode     A greyscale bitmap of the camera data which was decoded.
     */
    public void handleDecode(kr.dormelor.common.Result rawResult, Bitmap barcode) {

    	// 후면 카메라로 되돌린다
    	frontBack = false;
        // Only the views and brightness return to rear mode here; the camera is not reopened, but
        // the next open uses the rear camera because the flag is now false.
        switchCamera(frontBack);

    	Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    	vibrator.vibrate(200);
        
        inactivityTimer.onActivity();
        
        // Kept so the back key can clear it and restart the preview.
        lastResult = rawResult;

        decode(rawResult, barcode);
    }

    private void decode(kr.dormelor.common.Result rawResult, Bitmap barcode) {

        String info = rawResult.toString();

        // The address and a trailing pipe are appended with no separator before them; for example
        // a raw text "A|B|" and address "X Y " give "A|B|X Y |".
        info = info + address + "|";
        
        // 히스토리에 저장
        historyManager.addHistoryItem(info);

        // Trimming right after each add keeps the stored list within whatever bound HistoryManager
        // enforces.
        historyManager.trimHistory();
        
    	// 별도의 멀티정보를 표시하는 Activity로 넘어간다..
        Intent intent = new Intent(this, CheckInfoActivity.class);
        
        // CheckInfoActivity receives the combined text, a display time, the fixed type send_sms
        // and the bare address.
        intent.putExtra("info", info);
        intent.putExtra("date", getCurTimeString());
        intent.putExtra("type", "send_sms");
        intent.putExtra("address", address);
        
        startActivity(intent);

        // Reports the scanned taxi to the server.
        TaxiInfoManager taxiInfoManager = new TaxiInfoManager();
        // Only the number parsed from the combined text is sent in the background request.
        taxiInfoManager.parseRawData(info);
        new RequestUsedTask().execute(taxiInfoManager.number);
    }

    private void initCamera(SurfaceHolder surfaceHolder, boolean frontBack) {
        // Any IOException or RuntimeException shows a dialog that ends the activity, and the early
        // return leaves no handler created.
        try {
            CameraManager.get().openDriver(surfaceHolder, frontBack);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
            return;
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializating camera", e);
            displayFrameworkBugMessageAndExit();
            return;
        }
        // Reused if present, so only the first open after onCreate or onPause builds a handler.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    private void displayFrameworkBugMessageAndExit() {
        // Both the OK button and cancelling the dialog finish the activity through FinishListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    private void resetStatusView() {

        viewfinderView.setVisibility(View.VISIBLE);
        // With lastResult null, the back key no longer triggers a preview restart.
        lastResult = null;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public void activateHistory()
    {
    	Intent intent = new Intent(this, HistoryActivity.class);
    	
    	startActivity(intent);
    }

    public void activateConfigure()
    {
    	Intent intent = new Intent(this, ConfigureActivity.class);
    	intent.putExtra("type", "configure");

    	startActivity(intent);
    }

    /**
     * Sends a fixed sample record to CheckInfoActivity without scanning, skipping the address
     * suffix, history trimming and server report that decode performs.
     */
    public void forceNext() {
        
    	String info = "예시콜|(000)555-0100|예시00택0000|ExampleCo";
        historyManager.addHistoryItem(info);
    	
    	Intent intent = new Intent(this, CheckInfoActivity.class);
    	    	   	
        intent.putExtra("info", info);
        intent.putExtra("date", getCurTimeString());
        intent.putExtra("address", address);
        intent.putExtra("type", "send_sms");

        startActivity(intent);
    }
    
	/**
	 * Builds a 12-hour local time prefixed with AM or PM: 00:05 gives "AM 12:05", 12:30 gives "PM
	 * 12:30" and 13:07 gives "PM 01:07".
	 */
	public String getCurTimeString() {
		
		java.util.Date date = new java.util.Date(System.currentTimeMillis());

				int hours = date.getHours();
				int mins = date.getMinutes();



				String AP;

				if(hours>=12) {
					hours = hours - 12;
					AP = "PM";
				}
				else
					AP = "AM";

				// Both midnight and noon reach here as 0 and are shown as 12.
				if(hours ==0)
					hours = 12;

				String hoursStr = "";
				String minsStr = "";

				// Hours and minutes are zero-padded to two digits.
				if(hours<10)
					hoursStr = "0"+hours;
				else
					hoursStr = hours+"";

				if(mins<10)
					minsStr = "0"+mins;
				else
					minsStr = mins+"";

				return AP+" "+hoursStr+":"+minsStr;
	}
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // Send Ping

    private class RequestPingTask extends AsyncTask<String, String, List<String>> {

        /**
         * Only sends the ping; no onPostExecute uses the returned list.
         */
        @Override
        protected List<String> doInBackground(String... params) {

        	DBCommunicationManager manager = new DBCommunicationManager();
        	return manager.requestPing();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Send Used

    private class RequestUsedTask extends AsyncTask<String, String, List<String>> {

        @Override
        protected List<String> doInBackground(String... params) {

        	DBCommunicationManager manager = new DBCommunicationManager();
        	// params[0] is the taxi number passed by decode.
        	return manager.requestUsed(params[0]);
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // Get Position Information

    private class RequestAddressTask extends AsyncTask<String, String, List<String>> {

        @Override
        protected List<String> doInBackground(String... params) {

        	DBCommunicationManager manager = new DBCommunicationManager();
        	// Reads latitude and longitude as they are when the background work runs, which may be
        	// after a newer fix.
        	return manager.requestAddress(latitude, longitude, 6);
        }
        
        
        /**
         * Runs on the UI thread and replaces address with every entry followed by one space, so
         * ["a", "b"] gives "a b " and an empty list gives "".
         */
        @Override
        protected void onPostExecute(List<String> addressList) {

        	address = "";
        	
        	for(int i=0; i<addressList.size(); ++i)
        		address = address + addressList.get(i) + " ";
        }
    }
    
  	/**
  	 * Requests the opposite of the remembered state, then flips the flag to match.
  	 */
  	public void flashOnOff() {
  		
  		CameraManager.get().setFlash(!flashOn);
  		
  		flashOn = !flashOn;
  	}
  	
  	/**
  	 * Changes only views and window brightness; the camera itself is reopened by the pause/resume
  	 * pair in cameraFrontBack.
  	 */
  	private void switchCamera(boolean frontBack) {
  		
      	SurfaceView view = (SurfaceView)findViewById(R.id.preview_view);
        
        Button button_front_back;
        Button button_history;
        Button button_cancle;
        Button button_configure;
        Button button_flash;

        button_front_back = (Button) findViewById(R.id.button_front_back);
        button_history = (Button) findViewById(R.id.button_history);
        button_cancle = (Button) findViewById(R.id.button_cancle);
        button_configure = (Button) findViewById(R.id.button_configure);
        button_flash = (Button) findViewById(R.id.button_flash);

  		// Front mode shows a white background, hides every other button and sets full brightness.
  		if(frontBack) {
  	      	view.setBackgroundDrawable(getResources().getDrawable(R.drawable.white));
  	      	button_front_back.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_camera));
  	      	
  	      	button_history.setVisibility(View.INVISIBLE);
  	      	button_cancle.setVisibility(View.INVISIBLE);
  	      	button_configure.setVisibility(View.INVISIBLE);
  	      	button_flash.setVisibility(View.INVISIBLE);
  	      	
  	      	// 전면 촬영시 화면 최대 밝기로
	    	try {
	    	       	Window w = getWindow();                 
	    	       	WindowManager.LayoutParams lp = getWindow().getAttributes();
	    	       	lp.screenBrightness = 1.0f; // 0 <= screenBrightness <= 1
	    	       	w.setAttributes(lp);

	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
  		}
  		else {
  	      	view.setBackgroundDrawable(getResources().getDrawable(R.drawable.capture));
  	      	button_front_back.setBackgroundDrawable(getResources().getDrawable(R.drawable.front_camera));
  	      	
  	      	button_history.setVisibility(View.VISIBLE);
  	      	button_cancle.setVisibility(View.VISIBLE);
  	      	button_configure.setVisibility(View.VISIBLE);
  	      	// The flash button reappears only when the probe in surfaceCreated found a flash.
  	      	if(hasFlash) {
  	      		button_flash.setVisibility(View.VISIBLE);
  	      	}
  	      	
  	      	// 후면 촬영시 화면 이전 밝기로
	    	try {
	    	       	Window w = getWindow();
	    	       	WindowManager.LayoutParams lp = getWindow().getAttributes();
	    	       	// Restores the value saved in onCreate.
	    	       	lp.screenBrightness = defaultBrightness; // 0 <= screenBrightness <= 1
	    	       	w.setAttributes(lp);

	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
  		}	
  	}
  	
  	/**
  	 * Calls the lifecycle methods directly to stop the handler and close the camera, flip the
  	 * flag, then reopen; onResume opens the new camera at once only while hasSurface is true, and
  	 * it also rereads the intent and sends another ping.
  	 */
  	private void cameraFrontBack() {
  	
  		onPause();
  		frontBack = !frontBack;
  		onResume();
        switchCamera(frontBack);
  	}
}
