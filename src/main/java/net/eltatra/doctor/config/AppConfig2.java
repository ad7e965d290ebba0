package net.eltatra.doctor.config;

import android.content.Intent;

/** Switches and paths of the cloud drive and the case pages. */
public class AppConfig2 extends AppConfig {

	/** The local file chosen last for upload. */
	public static String DOWNLOAD_PATH;
	/** While set, adding a case or a friend is refused as "未连接". */
	public static boolean ISILLCASEADD = false;
	public static boolean ISFORBIDDEN = false;

	public static Intent openFile(String path) {
		return ParamsConf.openFile(path);
	}
}
