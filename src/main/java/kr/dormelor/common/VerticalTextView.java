package kr.dormelor.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text runs top to bottom: measured with width and height swapped and drawn
 * turned a quarter clockwise.
 */
public class VerticalTextView extends TextView {

  public VerticalTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    canvas.translate(getWidth(), 0);
    canvas.rotate(90);
    getLayout().draw(canvas);
    canvas.restore();
  }

}
