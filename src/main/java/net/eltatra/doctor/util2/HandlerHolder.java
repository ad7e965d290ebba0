package net.eltatra.doctor.util2;

import android.content.Context;
import android.os.Handler;

/** One handler on the main thread for delayed jobs. */
public class HandlerHolder {

	private static Handler handler;

	public static synchronized Handler sharedHandler(Context context) {
		if (handler == null) {
			handler = new Handler(context.getMainLooper());
		}
		return handler;
	}
}
