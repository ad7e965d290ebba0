/*
 * A popup window that inflates a layout, measures it with no size limits, and sizes itself to two
 * fifths of the screen width and the layout's natural height. It closes on outside touches, takes
 * focus and has a transparent background. getView returns the inflated root view.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {

	private View mView;

	public CustomPopupWindow(Context context, int mViewid) {
		mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(mViewid, null);
		// The view must be measured before getMeasuredHeight is read, or the height would be 0.
		caculateView(mView);
		setContentView(mView);
		// 设置弹出窗体的宽
		float scrrenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int height = mView.getMeasuredHeight();
		// For example, a 1080-pixel-wide screen gives a width of 432 pixels.
		setWidth((int) (2 * scrrenWidth / 5));
		// 设置弹出窗体的高
		setHeight(height);
		// 设置弹出窗体外部可点击
		setOutsideTouchable(true);
		setFocusable(true);
		// A background drawable, even a transparent one, is needed for outside touches to dismiss
		// a PopupWindow on older Android versions.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public View getView() {
		return mView;
	}
	
	private void caculateView(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
	}
	
}
