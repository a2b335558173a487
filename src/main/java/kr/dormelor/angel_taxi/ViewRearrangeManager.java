/*
 * Scales views and text from a fixed baseline of 480x800 in portrait or 800x480 in landscape to
 * the current display. rearrange multiplies a view's positive width, height and margins by the
 * smaller axis ratio, which keeps proportions; resizeText scales font size by the width ratio
 * only. Each call scales the current values, so calling either method twice on one view compounds
 * the scaling.
 */
package kr.dormelor.angel_taxi;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 앱 화면 디자인의 재배열을 담당하는 클래스.
 * 화면 해상도에 따른 뷰의 크기 및 위치와 TextView의 글자 크기 조정이 가능하다.
 *
 */
public class ViewRearrangeManager {
	public final static int FRAME_LAYOUT = 0, LINEAR_LAYOUT = 1;

	public static void rearrange(Activity activity, int viewId, int layoutType, boolean isLandScape) {
		int widthDefault = 800; // default display width pixels
    	int heightDefault = 480; // default display height pixels
		
    	if(isLandScape) {
	    	widthDefault = 800;
	    	heightDefault = 480;
    	}
    	else {
	    	widthDefault = 480;
	    	heightDefault = 800;
    	}
    	
    	DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		float widthRatio = (float) width / (float) widthDefault;
		float heightRatio = (float) height / (float) heightDefault;
		// Example: a 720x1280 portrait display gives ratios 1.5 and 1.6, so ratio is 1.5 and a 100
		// px width becomes 150.
		float ratio = widthRatio < heightRatio ? widthRatio : heightRatio;
		
		// Only a display reporting zero width or height gives 0, and sizes then stay unchanged.
		if(ratio == 0f)
			ratio = 1f;
		
		View view = activity.findViewById(viewId);
    	if(layoutType == FRAME_LAYOUT) {
	    	// The view's parent must match layoutType or this cast fails. Any other layoutType
	    	// value changes nothing.
	    	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
	    	
	    	// Only positive pixel values scale; MATCH_PARENT, WRAP_CONTENT and zero pass through.
	    	// Results are truncated toward zero.
	    	int scaledWidth = params.width > 0 ? (int) (params.width * ratio) : params.width;
			int scaledHeight = params.height > 0 ? (int) (params.height * ratio) : params.height;
			int leftMargin = params.leftMargin > 0 ? (int) (params.leftMargin * ratio) : params.leftMargin;
			int topMargin = params.topMargin > 0 ? (int) (params.topMargin * ratio) : params.topMargin;
			int rightMargin = params.rightMargin > 0 ? (int) (params.rightMargin * ratio) : params.rightMargin;
			int bottomMargin = params.bottomMargin > 0 ? (int) (params.bottomMargin * ratio) : params.bottomMargin;
	    	
	    	params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
	    	params.width = scaledWidth;
	    	params.height = scaledHeight;
	    	
			// Setting the params back makes the view lay out again with the new values.
			view.setLayoutParams(params);
    	}
    	if(layoutType == LINEAR_LAYOUT) {
	    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
	    	
	    	int scaledWidth = params.width > 0 ? (int) (params.width * ratio) : params.width;
			int scaledHeight = params.height > 0 ? (int) (params.height * ratio) : params.height;
			int leftMargin = params.leftMargin > 0 ? (int) (params.leftMargin * ratio) : params.leftMargin;
			int topMargin = params.topMargin > 0 ? (int) (params.topMargin * ratio) : params.topMargin;
			int rightMargin = params.rightMargin > 0 ? (int) (params.rightMargin * ratio) : params.rightMargin;
			int bottomMargin = params.bottomMargin > 0 ? (int) (params.bottomMargin * ratio) : params.bottomMargin;
	    	
	    	params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
	    	params.width = scaledWidth;
	    	params.height = scaledHeight;
	    	
			view.setLayoutParams(params);
    	}
	}
	
	public static void resizeText(Activity activity, int viewId, float ratio, boolean isLandScape) {
		int widthDefault = isLandScape ? 800 : 480; // default display width pixels
		
    	DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		TextView txtView = (TextView) activity.findViewById(viewId);
		// ratio multiplies the current pixel text size before the width scaling.
		float originalTxtSize = txtView.getTextSize() * ratio;
		
		// Example: in portrait on a 1080 px wide display, 20 px text with ratio 1 becomes 20 ×
		// 1080 / 480 = 45 px.
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTxtSize * width / widthDefault);
	}
}
