package kr.dormelor.common.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the activity when no code has been scanned for a while. It starts when made;
 * onActivity starts the wait again.
 */
final class InactivityTimer {

  private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable finisher;

  InactivityTimer(final Activity activity) {
    finisher = new Runnable() {
      public void run() {
        activity.finish();
      }
    };
    onActivity();
  }

  void onActivity() {
    handler.removeCallbacks(finisher);
    handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
  }

  void shutdown() {
    handler.removeCallbacks(finisher);
  }

}
