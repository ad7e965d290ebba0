package net.eltatra.doctor.config;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class ParamsConf {

	/** The id of the group made last, so the screen that made it can open it. */
	public static String NEWGROUP_GROUPID;

	/** An intent that opens a local file in an app that views its type. */
	public static Intent openFile(String path) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString()).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		return intent;
	}
}
