/*
 * Drawn over the camera preview: shades everything outside the framing rectangle and outlines that
 * rectangle; drawViewfinder only asks for a redraw.
 */
package kr.dormelor.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import kr.dormelor.R;
import kr.dormelor.common.camera.CameraManager;

/**
 * Laid over the camera preview: darkens all but the framing rectangle and outlines it.
 */
public final class ViewfinderView extends View {

  private final Paint paint = new Paint();

  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onDraw(Canvas canvas) {
    // The frame comes from CameraManager in screen pixels and is computed afresh on each draw.
    Rect frame = CameraManager.get().getFramingRect();
    int width = getWidth();
    int height = getHeight();

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(getResources().getColor(R.color.viewfinder_mask));
    // Four fills cover the mask without overlap: a full-width band above the frame, strips to its
    // left and right, and a full-width band below.
    canvas.drawRect(0, 0, width, frame.top, paint);
    canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
    canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
    canvas.drawRect(0, frame.bottom, width, height, paint);

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2);
    paint.setColor(getResources().getColor(R.color.viewfinder_frame));
    canvas.drawRect(frame, paint);
  }

  public void drawViewfinder() {
    invalidate();
  }

}
