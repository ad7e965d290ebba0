package net.eltatra.doctor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** The app's working folders, one for each kind of file, under one root. */
public class FileUtils {

	public enum DirectoryType {
		IMAGE, VOICE, LOG
	}

	private static File root = new File(Environment.getExternalStorageDirectory(), "TieXinYinSheng");

	/** The folder for the kind of file, made if missing. */
	public static File getDirectory(DirectoryType type) {
		File dir = new File(root, type.name().toLowerCase());
		dir.mkdirs();
		return dir;
	}

	/** Chooses the root again when the storage changes: the external card while it is mounted, else the app's own files. */
	public static void update(Context context) {
		root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), "TieXinYinSheng") : context.getFilesDir();
	}
}
