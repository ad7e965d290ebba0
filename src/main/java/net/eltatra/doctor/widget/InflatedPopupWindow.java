/*
 * Popup window whose content is a layout inflated from a resource id. It is sized to two fifths of
 * the screen width and to the layout's own measured height, closes on touches outside it, and
 * exposes the inflated root through getView.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.PopupWindow;

public class InflatedPopupWindow extends PopupWindow {
	private View mView = null;
	public InflatedPopupWindow(Context context, int resId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(resId, null);
		// Measuring with UNSPECIFIED specs before showing gives the measured height that setHeight
		// uses below.
		caculateView(mView);
		setContentView(mView);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float w = dm.widthPixels;			
		int h = mView.getMeasuredHeight();
		// For example, a 1080 px wide screen gives a 432 px wide popup.
		setWidth((int)(w*2/5));
		setHeight(h);
		
		setOutsideTouchable(true);
		setFocusable(true);
		// A non-null background lets outside touches dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	private void caculateView(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));	
	}
	
	public View getView() {
		return mView;
	}
}
