/*
 * Runs the scan loop on the main thread. The constructor sets the reader's hints, starts a decode
 * thread, starts the preview and requests the first frame; each frame goes to the decode thread,
 * whose result comes back here as decode_succeeded or decode_failed. A failure requests the next
 * frame, while a success stops the loop until restart_preview. The state field gates this: auto
 * focus repeats only in PREVIEW, a restart proceeds only from SUCCESS, and quitSynchronously sets
 * DONE.
 */
package kr.dormelor.common.android;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import kr.dormelor.R;
import kr.dormelor.common.BarcodeFormat;
import kr.dormelor.common.Result;
import kr.dormelor.common.camera.CameraManager;

/**
 * Runs the capture screen's scanning: starts the preview and a decode thread, hands each preview
 * frame to that thread, and passes a decoded text to CaptureActivity.handleDecode. A frame with
 * no code asks for the next one.
 */
public final class CaptureActivityHandler extends Handler {

  private enum State {
    PREVIEW,
    SUCCESS,
    DONE
  }

  private final CaptureActivity activity;
  /**
   * Used only on the decode thread, once the constructor has set its hints.
   */
  private final MultiFormatReader reader = new MultiFormatReader();
  private final HandlerThread decodeThread;
  private final Handler decodeHandler;
  private State state;

  CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
      String characterSet) {
    this.activity = activity;

    Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    // Each app format maps to the zxing format of the same name; a null vector adds no format
    // hint, so the reader tries every format it knows.
    if (decodeFormats != null) {
      List<com.google.zxing.BarcodeFormat> formats = new ArrayList<com.google.zxing.BarcodeFormat>();
      for (BarcodeFormat format : decodeFormats) {
        formats.add(com.google.zxing.BarcodeFormat.valueOf(format.name()));
      }
      hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    }
    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }
    reader.setHints(hints);

    decodeThread = new HandlerThread("decode");
    decodeThread.start();
    decodeHandler = new Handler(decodeThread.getLooper()) {
      @Override
      public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
          decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
          Looper.myLooper().quit();
        }
      }
    };

    // Starting in SUCCESS lets the first restartPreviewAndDecode call through its state check.
    state = State.SUCCESS;
    // The preview must be running, since frame and focus requests do nothing otherwise.
    CameraManager.get().startPreview();
    restartPreviewAndDecode();
  }

  @Override
  public void handleMessage(Message message) {
    if (message.what == R.id.auto_focus) {
      // Focus again and again while scanning.
      if (state == State.PREVIEW) {
        CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
      }
    } else if (message.what == R.id.restart_preview) {
      restartPreviewAndDecode();
    } else if (message.what == R.id.decode_succeeded) {
      // No frame is requested here; scanning resumes only on restart_preview.
      state = State.SUCCESS;
      activity.handleDecode((Result) message.obj, null);
    } else if (message.what == R.id.decode_failed) {
      state = State.PREVIEW;
      CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
    }
  }

  /**
   * Stops the preview and the decode thread, and drops the messages still queued.
   */
  public void quitSynchronously() {
    state = State.DONE;
    // Stopping the preview also clears the one-shot callback, so no new frame reaches the decode
    // thread.
    CameraManager.get().stopPreview();
    // The quit message queues behind any pending decode, so join returns after that decode has
    // posted its result, which the removals below then drop.
    Message.obtain(decodeHandler, R.id.quit).sendToTarget();
    try {
      decodeThread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    removeMessages(R.id.decode_succeeded);
    removeMessages(R.id.decode_failed);
    removeMessages(R.id.auto_focus);
  }

  private void restartPreviewAndDecode() {
    if (state == State.SUCCESS) {
      state = State.PREVIEW;
      CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
      CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
      activity.drawViewfinder();
    }
  }

  /**
   * Runs on the decode thread: looks for a code inside the framing rectangle of one NV21 frame.
   */
  private void decode(byte[] data, int width, int height) {
    Rect rect = CameraManager.get().getFramingRectInPreview();
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
        rect.left, rect.top, rect.width(), rect.height(), false);
    Message message;
    try {
      com.google.zxing.Result rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
      message = Message.obtain(this, R.id.decode_succeeded,
          new Result(rawResult.getText(), System.currentTimeMillis()));
    } catch (ReaderException re) {
      message = Message.obtain(this, R.id.decode_failed);
    } finally {
      // decodeWithState keeps state between calls, so it is reset after every frame, found or not.
      reader.reset();
    }
    message.sendToTarget();
  }

}
