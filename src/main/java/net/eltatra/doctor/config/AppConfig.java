package net.eltatra.doctor.config;

import android.os.Environment;

public class AppConfig {

	private static final boolean DEBUG = true;
	private static final String SERVER = "203.0.113.10";
	private static final String LOCAL = "192.168.1.20";
	public static final String DEBUG_TAG = "DoctorDeBug_";
	/**
	 * Built once when the class loads, so a later change of the storage path is not picked up. The
	 * trailing slash lets callers append file names directly.
	 */
	public static final String RESOURCE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/TieXinYinSheng_Res/";
	private static final int PORT = 5222;
	
	/**
	 * Shares the value "3" with SYSTEM_NOTIFICATION_END_EXCHANGE, so only context tells the two
	 * apart.
	 */
	public static final String SYSTEM_NOTIFICATION_ID = "3";
	public static final String SYSTEM_NOTIFICATION_DOCTOR_CLINIC = "0";
	public static final String SYSTEM_NOTIFICATION_PATIENT_CLINIC = "1";
	public static final String SYSTEM_NOTIFICATION_START_EXCHANGE = "2";
	public static final String SYSTEM_NOTIFICATION_END_EXCHANGE = "3";
	public static final String SYSTEM_NOTIFICATION_RedPackageActivity = "4";
	public static final String SYSTEM_NOTIFICATION_AUTHENTICATION = "6";
	public static final String SYSTEM_NOTIFICATION_ADD_NUM_CLINIC = "7";
	public static final String SYSTEM_NOTIFICATION_H5 = "h5";	
	public static boolean BP_VERSION = false;
	public static int getPort() {
		return PORT;
	}

	public static String getServer() {
		return SERVER;
	}

	public static boolean isDebug() {
		if (DEBUG) {
			return true;
		} else {
			return false;
		}
	}
}
