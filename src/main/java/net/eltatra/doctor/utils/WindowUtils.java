/*
 * Keeps the soft keyboard hidden when the window opens and resizes its content when the keyboard
 * appears.
 */
package net.eltatra.doctor.utils;

import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {
	public static void hideSoftInput(Window window){
		window.setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
		        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
