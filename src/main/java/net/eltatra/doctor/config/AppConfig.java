package net.eltatra.doctor.config;

import android.content.Intent;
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
	/** Default background of the "me" page: none, the layout's own is shown. */
	public static final String BACKGROUD = "";
	/** The eight lower-case suffixes each kind of local file is found by (see VideoListActivity). */
	public static final String[] VIDEO_POSTFIX = { ".mp4", ".3gp", ".avi", ".rmvb", ".wmv", ".mkv", ".flv", ".mov" };
	public static final String[] MUSIC_POSTFIX = { ".mp3", ".wav", ".amr", ".aac", ".wma", ".ogg", ".flac", ".m4a" };
	public static final String[] DOCUMENT_POSTFIX = { ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".txt" };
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

	/** The local file chosen last for upload. */
	public static String DOWNLOAD_PATH;
	/** While set, adding a case or a friend is refused as "未连接". */
	public static boolean ISILLCASEADD = false;
	public static boolean ISFORBIDDEN = false;

	public static Intent openFile(String path) {
		return ParamsConf.openFile(path);
	}
}
