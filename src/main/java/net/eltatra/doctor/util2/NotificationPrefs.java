package net.eltatra.doctor.util2;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/** How chat messages are announced: whether at all, and the status bar's settings. */
public class NotificationPrefs {

	private static StatusBarNotificationConfig statusConfig;

	public static boolean getNotificationToggle() {
		return true;
	}

	public static StatusBarNotificationConfig getStatusConfig() {
		return statusConfig;
	}

	public static void setStatusConfig(StatusBarNotificationConfig config) {
		statusConfig = config;
	}
}
