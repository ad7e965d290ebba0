package net.eltatra.doctor.application;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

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

	/** The status-bar notification settings used until the user changes them. */
	public static StatusBarNotificationConfig getNotificationConfig() {
		return new StatusBarNotificationConfig();
	}

	public static void clear() {
		account = null;
	}
}
