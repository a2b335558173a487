/*
 * Runs CaptureActivity under Robolectric with shadow cameras, the stub server and a shadowed
 * LocationManager. A scanned QR code must reach history and CheckInfoActivity with the address
 * appended. The flash and camera buttons must change the open camera, location updates must end on
 * destroy, back must cancel a scan asked for from outside, inactivity must finish the screen, and
 * a camera that will not open must end in a dialog. Every test builds the screen with
 * startCapture, which calls surfaceCreated itself because no real surface is made. Frames are fed
 * through the shadow camera's preview callback as NV21 bytes for 640 by 480.
 */
package kr.dormelor.common.android;

import static kr.dormelor.AppTestSupport.register;
import static kr.dormelor.AppTestSupport.startServer;
import static kr.dormelor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import kr.dormelor.R;
import kr.dormelor.angel_taxi.CheckInfoActivity;
import kr.dormelor.angel_taxi.CommonOptions;
import kr.dormelor.angel_taxi.ConfigureActivity;
import kr.dormelor.common.HistoryManager;
import kr.dormelor.common.camera.CameraManager;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

  /**
   * Every fed frame uses this size. NV21 holds width times height luma bytes plus half as many
   * chroma bytes: 640*480*3/2 = 460800.
   */
  private static final int WIDTH = 640;
  private static final int HEIGHT = 480;

  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    startServer();
    // Registered, so the screen runs as it does after setup. Camera 0, facing back, is always
    // present; a test adds others itself.
    register(context);
    addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
  }

  @Test
  public void scannedCodeIsSavedWithTheAddressAndOpensCheckInfo() throws Exception {
    // The screen gets this last known network fix, and the address expected further down comes
    // from it through the stub server.
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location seoul = new Location(LocationManager.NETWORK_PROVIDER);
    seoul.setLatitude(37.56);
    seoul.setLongitude(126.97);
    shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, seoul);

    CaptureActivity capture = startCapture(new Intent());
    // Waits until the private address field is no longer empty, so the scan below is saved with
    // the address.
    waitFor(() -> !"".equals(ReflectionHelpers.getField(capture, "address")));
    // Without flash or a front camera their buttons are hidden.
    assertEquals(View.INVISIBLE, capture.findViewById(R.id.button_flash).getVisibility());
    assertEquals(View.INVISIBLE, capture.findViewById(R.id.button_front_back).getVisibility());

    Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
    ShadowCamera shadowCamera = shadowOf(camera);
    // With every byte 255, the luma plane is plain white and holds no code.
    byte[] blank = new byte[WIDTH * HEIGHT * 3 / 2];
    Arrays.fill(blank, (byte) 255);
    shadowCamera.invokePreviewCallback(blank);
    // ShadowCamera keeps a one-shot callback after invoking it, so clearing it here lets the wait
    // below see only a newly requested frame.
    camera.setOneShotPreviewCallback(null); // used up, as on a device
    // A frame with no code asks for the next one.
    waitFor(() -> ReflectionHelpers.getField(shadowCamera, "previewCallback") != null);
    assertNull(shadowOf(capture).getNextStartedActivity());

    String text = "HanbitTaxi|02-555-0101|Seoul32-1234|Hanbit|";
    shadowCamera.invokePreviewCallback(frameWithQrCode(text));
    Intent[] started = new Intent[1];
    waitFor(() -> (started[0] = shadowOf(capture).getNextStartedActivity()) != null);
    assertEquals(CheckInfoActivity.class.getName(), started[0].getComponent().getClassName());
    // The info is the scanned text with the address and a closing bar appended, and the same
    // string is stored as the newest history item.
    assertEquals(text + "중구 태평로1가 |", started[0].getStringExtra("info"));
    assertEquals("send_sms", started[0].getStringExtra("type"));
    assertEquals(text + "중구 태평로1가 |",
        new HistoryManager(context).getHistoryItems().get(0).getText());
  }

  @Test
  public void flashAndCameraButtonsSwitchTheCamera() throws Exception {
    // A front camera lets the camera button show. Before the screen opens the back camera, its
    // parameters are saved through a camera opened and released here so that they list torch,
    // which CameraManager checks for hasFlash.
    addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    Camera back = Camera.open(0);
    Camera.Parameters parameters = back.getParameters();
    shadowOf(parameters).setSupportedFlashModes("off", "auto", "on", "torch");
    back.setParameters(parameters);
    back.release();

    CaptureActivity capture = startCapture(new Intent());
    // The screen starts at auto, and each click then switches between torch and off.
    assertEquals("auto", flashMode());
    capture.findViewById(R.id.button_flash).performClick();
    assertEquals("torch", flashMode());
    capture.findViewById(R.id.button_flash).performClick();
    assertEquals("off", flashMode());

    // Switching opens id 1, the front camera, and hides the history button.
    capture.findViewById(R.id.button_front_back).performClick();
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    assertEquals(View.INVISIBLE, capture.findViewById(R.id.button_history).getVisibility());
    // Leaving and coming back recreates the surface; the front camera opens again.
    SurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
    // The calls come in the order the system makes them: pause, surface destroyed, resume, surface
    // created. The camera opened on return must still be the front one.
    capture.onPause();
    capture.surfaceDestroyed(holder);
    capture.onResume();
    capture.surfaceCreated(holder);
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    capture.findViewById(R.id.button_front_back).performClick();
    // Back on camera 0, whose modes include torch, the flash button shows again.
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    assertEquals(View.VISIBLE, capture.findViewById(R.id.button_flash).getVisibility());

    capture.findViewById(R.id.button_configure).performClick();
    Intent settings = shadowOf(capture).getNextStartedActivity();
    assertEquals(ConfigureActivity.class.getName(), settings.getComponent().getClassName());
    assertEquals("configure", settings.getStringExtra("type"));
  }

  @Test
  public void destroyedScreenStopsLocationUpdates() {
    // useLocationService is static, and another test may have cleared it, so it is set here.
    // Exactly one listener must exist after setup and none after destroy.
    CommonOptions.useLocationService = true;
    ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
    assertEquals(1, locations.getLocationUpdateListeners().size());
    controller.pause().stop().destroy();
    assertTrue(locations.getLocationUpdateListeners().isEmpty());
  }

  @Test
  public void backCancelsAScanRequestedByAnotherActivity() {
    // A SCAN action with SCAN_FORMATS is a scan asked for from outside. DecodeFormatManager splits
    // the names on commas, and its Vector equals any List with the same elements in the same
    // order.
    Intent scan = new Intent("dormelor.common.android.SCAN").putExtra("SCAN_FORMATS", "QR_CODE,EAN_13");
    CaptureActivity capture = startCapture(scan);
    assertEquals(Arrays.asList(kr.dormelor.common.BarcodeFormat.QR_CODE, kr.dormelor.common.BarcodeFormat.EAN_13),
        ReflectionHelpers.getField(capture, "decodeFormats"));

    // Back on such a request must finish with RESULT_CANCELED.
    capture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(capture.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
  }

  @Test
  public void inactivityFinishesTheScreen() {
    CaptureActivity capture = startCapture(new Intent());
    // Five minutes is InactivityTimer's delay, and idleFor runs the finisher it posted on the main
    // looper.
    shadowOf(capture.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
    assertTrue(capture.isFinishing());
  }

  @Test
  @Config(shadows = BrokenCamera.class)
  public void cameraFailureShowsADialogThatFinishes() {
    // BrokenCamera makes every open throw. The dialog's positive button must finish the screen
    // once idle has run the click.
    CaptureActivity capture = startCapture(new Intent());
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(capture.getMainLooper()).idle();
    assertTrue(capture.isFinishing());
  }

  /** A camera that is in use by another app. */
  @Implements(Camera.class)
  public static class BrokenCamera extends ShadowCamera {
    /**
     * Both forms of open throw, covering open(), which CameraManager calls when no camera has the
     * wanted facing, as well as open(int).
     */
    @Implementation
    protected static Camera open() {
      throw new RuntimeException("Fail to connect to camera service");
    }

    @Implementation
    protected static Camera open(int cameraId) {
      return open();
    }
  }

  /**
   * Registers the info with ShadowCamera, so getNumberOfCameras and getCameraInfo report it to
   * CameraManager.openDriver.
   */
  private static void addCamera(int id, int facing) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = facing;
    ShadowCamera.addCameraInfo(id, info);
  }

  private static CaptureActivity startCapture(Intent intent) {
    CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    SurfaceView preview = capture.findViewById(R.id.preview_view);
    // Robolectric makes no real surface, so surfaceCreated is called by hand with the fake holder;
    // the tests then read the opened camera from CameraManager.
    capture.surfaceCreated(shadowOf(preview).getFakeSurfaceHolder());
    return capture;
  }

  private static String flashMode() {
    // The camera is read from CameraManager's private field, and the mode comes from that camera's
    // current parameters.
    Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
    return camera.getParameters().getFlashMode();
  }

  /** An NV21 frame, white, with the code drawn black in its middle. */
  private static byte[] frameWithQrCode(String text) throws Exception {
    byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
    Arrays.fill(frame, (byte) 255);
    BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    // The 200 by 200 code is centred: left = (640-200)/2 = 220 and top = (480-200)/2 = 140.
    int left = (WIDTH - 200) / 2;
    int top = (HEIGHT - 200) / 2;
    for (int y = 0; y < 200; y++) {
      for (int x = 0; x < 200; x++) {
        if (code.get(x, y)) {
          // Only dark modules are written, as 0, at row (top + y) times WIDTH plus column in the
          // luma plane. The chroma bytes after WIDTH*HEIGHT stay 255.
          frame[(top + y) * WIDTH + left + x] = 0;
        }
      }
    }
    return frame;
  }
}
