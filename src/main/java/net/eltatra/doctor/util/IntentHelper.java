/*
 * Builds explicit intents and starts activities, with or without a request code, calling
 * overridePendingTransition with the in_from_right and out_to_left animations right after each
 * start call, as that method requires.
 */
package net.eltatra.doctor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.eltatra.doctor.R;

public class IntentHelper {
	public static Intent createIntent(Context context, Class<?> clazz) {
		return new Intent(context, clazz);
	}
	
	public static void startIntent(Activity context, Intent intent) {
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	public static void startIntentForResult(Activity context, Intent intent, int requestCode) {
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
}
