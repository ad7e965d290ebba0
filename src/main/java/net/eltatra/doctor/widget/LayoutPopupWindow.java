/*
 * Popup whose content is inflated from a given layout id and sized to the full screen width and
 * the content's measured height. Its transparent background, outside-touch and focus settings let
 * a tap outside or the back key close it.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class LayoutPopupWindow extends PopupWindow {
	
	private View mView;
	
	public LayoutPopupWindow(Context context, int layout) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(layout, null);
		// The view must be measured first, because getMeasuredHeight returns 0 until a measure
		// pass has run.
		caculateView(mView);
		
		// PopupWindow需要绑定View，宽和高很重要，一般我们都需要给他重新计算大小。
		this.setContentView(mView);
		float mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int popupHeight = mView.getMeasuredHeight();
		// The factor 5/5 equals 1, so the width is the full screen width in pixels.
		this.setWidth((int)(mScreenWidth * 5.0f / 5.0f));
		this.setHeight(popupHeight);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void caculateView(View contentView) {
		contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}
	
	/**
	 * Returns the inflated root so callers can find and fill its child views.
	 */
	public View getView() {
		return mView;
	}
	
}
