/*
 * Hides the soft keyboard for a window and makes the window resize when the keyboard appears.
 */
package net.eltatra.doctor.util2;

import android.view.Window;
import android.view.WindowManager;

public class SoftInputUtils {

	/**
	 * 隐藏软键盘
	 * @param win
	 */
	public static void hideSoftInput(Window win){
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
