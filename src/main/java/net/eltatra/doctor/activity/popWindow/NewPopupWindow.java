/*
 * The same popup as CustomPopupWindow, built from a context and a layout id passed straight
 * through.
 */
package net.eltatra.doctor.activity.popWindow;

import android.content.Context;

import net.eltatra.doctor.widget.CustomPopupWindow;

/** Another name of {@link CustomPopupWindow}. */
public class NewPopupWindow extends CustomPopupWindow {

	public NewPopupWindow(Context context, int layoutId) {
		super(context, layoutId);
	}
}
