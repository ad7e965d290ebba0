package net.eltatra.doctor.application;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.LoginActivity;

/** The signed-in messaging account and the app's context, for code that has neither at hand. */
public class AppContext {

	private static String account;

	public static void setAccount(String account) {
		AppContext.account = account;
	}

	public static String getAccount() {
		return account;
	}

	public static Context getContext() {
		return DoctorApplication.mContext;
	}

	/** The status-bar notification settings used until the user changes them: a tap opens the app at its launcher screen. */
	public static StatusBarNotificationConfig getNotificationConfig() {
		StatusBarNotificationConfig config = new StatusBarNotificationConfig();
		config.notificationEntrance = LoginActivity.class;
		config.notificationSmallIconId = R.drawable.ic_launcher;
		return config;
	}

	public static void clear() {
		account = null;
	}
}
