package net.eltatra.doctor.activity.whiteborad;

import android.content.res.Resources;

/** The screen's size in pixels. */
public class ScreenUtil {

	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
