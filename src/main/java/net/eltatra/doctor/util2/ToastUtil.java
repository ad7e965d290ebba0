/*
 * Shows a short toast with the given text through the application context from AppContext.
 */
package net.eltatra.doctor.util2;

import android.widget.Toast;

import net.eltatra.doctor.application.AppContext;

public class ToastUtil {

	public static void showToast(String text) {
		Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
