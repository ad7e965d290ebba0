package net.eltatra.doctor.util2;

import android.content.Context;

/** Single string settings, kept in the same preferences file as {@link PrefsHelper}. */
public class PrefsUtil {

	private static final String PREFS = "dp_prefs";

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
