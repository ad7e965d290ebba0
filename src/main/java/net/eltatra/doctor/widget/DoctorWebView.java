/*
 * A plain WebView subclass that adds nothing beyond the two standard constructors used from code
 * and from layouts.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web page view.
 */
public class DoctorWebView extends WebView {

	public DoctorWebView(Context context) {
		super(context);
	}

	public DoctorWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
