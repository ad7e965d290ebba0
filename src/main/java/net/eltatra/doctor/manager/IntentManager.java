/*
 * Creates and starts activity intents. Each created intent is logged with its source and target
 * class names, and every start applies the in_from_right and out_to_left animations.
 */
package net.eltatra.doctor.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.eltatra.doctor.R;
import net.eltatra.doctor.utils.CommonsLog;

public class IntentManager {

	private static CommonsLog log = CommonsLog.getLog(IntentManager.class);

	public static Intent createIntent(Context packageContext, Class<?> clazz) {

		log.debug("new intent from:" + packageContext.getClass().getSimpleName() + " to:" + clazz.getSimpleName()
				+ " created.");
		return new Intent(packageContext, clazz);
	}

	public static void startIntent(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// overridePendingTransition has to follow the start call, so the animations apply to the
		// transition that call begins.
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public static void startIntentForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

}
