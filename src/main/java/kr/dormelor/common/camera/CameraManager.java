package kr.dormelor.common.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The one camera of the capture screen: opens it on the preview surface, hands single preview
 * frames and auto focus events to handlers, works the flash and knows the framing rectangle.
 */
public final class CameraManager {

  private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

  private static CameraManager cameraManager;

  private final Context context;
  private Camera camera;
  private Camera.Size previewSize;
  private boolean previewing;
  private boolean hasFlash;
  private boolean hasFrontCamera;

  private CameraManager(Context context) {
    this.context = context;
  }

  public static void init(Context context) {
    cameraManager = new CameraManager(context);
  }

  public static CameraManager get() {
    return cameraManager;
  }

  /**
   * Opens the front camera when frontBack is true, else the back one, and shows its preview on
   * the holder's surface.
   */
  public void openDriver(SurfaceHolder holder, boolean frontBack) throws IOException {
    if (camera != null) {
      return;
    }
    int facing = frontBack ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    int cameraId = -1;
    hasFrontCamera = false;
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        hasFrontCamera = true;
      }
      if (info.facing == facing && cameraId < 0) {
        cameraId = i;
      }
    }
    camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
    if (camera == null) {
      throw new IOException("No camera could be opened");
    }
    camera.setPreviewDisplay(holder);
    Camera.Parameters parameters = camera.getParameters();
    previewSize = parameters.getPreviewSize();
    List<String> flashModes = parameters.getSupportedFlashModes();
    hasFlash = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
  }

  public void closeDriver() {
    if (camera != null) {
      stopPreview();
      camera.release();
      camera = null;
    }
  }

  public void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  public void stopPreview() {
    if (camera != null && previewing) {
      camera.setOneShotPreviewCallback(null);
      camera.stopPreview();
      previewing = false;
    }
  }

  /**
   * The next preview frame reaches handler as message, with the frame's width and height as
   * arg1 and arg2 and its NV21 bytes as obj.
   */
  public void requestPreviewFrame(final Handler handler, final int message) {
    if (camera != null && previewing) {
      camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
          handler.obtainMessage(message, previewSize.width, previewSize.height, data).sendToTarget();
        }
      });
    }
  }

  /**
   * When the focus settles, handler gets message after a pause, so that it can focus again.
   */
  public void requestAutoFocus(final Handler handler, final int message) {
    if (camera != null && previewing) {
      camera.autoFocus(new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
          handler.sendEmptyMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
        }
      });
    }
  }

  /**
   * The square, three quarters of the screen's shorter side, in the middle of the screen, where
   * the code is to be held.
   */
  public Rect getFramingRect() {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
    int left = (metrics.widthPixels - side) / 2;
    int top = (metrics.heightPixels - side) / 2;
    return new Rect(left, top, left + side, top + side);
  }

  /**
   * The framing rectangle in the preview frame's pixels, or null before a camera is open.
   */
  public Rect getFramingRectInPreview() {
    if (previewSize == null) {
      return null;
    }
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    Rect rect = getFramingRect();
    rect.left = rect.left * previewSize.width / metrics.widthPixels;
    rect.right = rect.right * previewSize.width / metrics.widthPixels;
    rect.top = rect.top * previewSize.height / metrics.heightPixels;
    rect.bottom = rect.bottom * previewSize.height / metrics.heightPixels;
    return rect;
  }

  public boolean getHasFlash() {
    return hasFlash;
  }

  public boolean getHasFrontCamera() {
    return hasFrontCamera;
  }

  public void setFlashAuto() {
    setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
  }

  public void setFlash(boolean on) {
    setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
  }

  private void setFlashMode(String mode) {
    if (camera != null && hasFlash) {
      Camera.Parameters parameters = camera.getParameters();
      parameters.setFlashMode(mode);
      camera.setParameters(parameters);
    }
  }

}
