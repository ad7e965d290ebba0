/*
 * A popup that inflates a layout resource, measures it without limits to get its natural height,
 * and spans the full screen width. It is focusable and dismisses on outside touches, with a
 * transparent background drawable set.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class ResourcePopupWindow extends PopupWindow{

	private View mView;

	public ResourcePopupWindow(Context context,int resourceId) {
		super();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(resourceId, null);
		// Measuring must happen before getMeasuredHeight is read below, which would otherwise
		// return 0.
		caculateView(mView);
		setContentView(mView);  
        float scrrenWidth = context.getResources().getDisplayMetrics().widthPixels;  
      
        int height = mView.getMeasuredHeight();
        
        setWidth((int) (scrrenWidth * 5/5f)); 
        setHeight(height);
        setOutsideTouchable(true);  
        setFocusable(true);
          
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
	}
	
	public View getView(){
		return mView;
	}
	/**
	 * UNSPECIFIED in both directions lets the view report its own desired size.
	 */
	private void caculateView(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
	}

	
}
