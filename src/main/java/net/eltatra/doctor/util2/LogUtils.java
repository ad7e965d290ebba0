/*
 * Wraps android.util.Log so that each call prints only when the static isDebug flag is true. The
 * flag starts false and this class has no setter, so every call is silent as the code stands.
 */
package net.eltatra.doctor.util2;

import android.util.Log;

public class LogUtils {
	private static boolean isDebug = false;

	/**
	 * The Object overloads use the runtime simple class name as the tag. The object is
	 * dereferenced only inside the isDebug branch.
	 */
	public static void d(Object object, String msg) {
		if (isDebug) {
			Log.d(object.getClass().getSimpleName(), msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void e(Object object, String msg) {
		if (isDebug) {
			Log.e(object.getClass().getSimpleName(), msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, msg);
		}
	}

	public static void i(Object object, String msg) {
		if (isDebug) {
			Log.i(object.getClass().getSimpleName(), msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}

	/**
	 * logInfo and logError simply forward to the String-tag overloads of i and e.
	 */
	public static void logInfo(String tag, String msg) {
		i(tag, msg);
	}

	public static void logError(String tag, String msg) {
		e(tag, msg);
	}
}
