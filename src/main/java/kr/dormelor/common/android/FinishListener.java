/*
 * Serves as both the click and the cancel listener of a dialog, finishing the given activity
 * whichever way the dialog closes.
 */
package kr.dormelor.common.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity when its dialog is confirmed or cancelled.
 */
public final class FinishListener
    implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

  private final Activity activityToFinish;

  public FinishListener(Activity activityToFinish) {
    this.activityToFinish = activityToFinish;
  }

  public void onCancel(DialogInterface dialogInterface) {
    activityToFinish.finish();
  }

  public void onClick(DialogInterface dialogInterface, int i) {
    activityToFinish.finish();
  }

}
