/*
 * Resolves and creates files under external storage. A static root path is shared by every
 * instance, and the instance methods build file names by appending to that root. It also creates a
 * per-user storage folder and turns content or file URIs into filesystem paths.
 */
package net.eltatra.doctor.util2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SdCardHelper  {

	public SdCardHelper() {
		// Recomputes the shared static root, so constructing an instance refreshes it for every
		// caller of getSDPATH.
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}
	
	public static File getCloudStorageHome() {
		// The per-user folder is named by the current user from PrefsHelper. Its three subfolders
		// are created only when this folder is missing, so an existing folder is returned without
		// checking them.
		File file = new File(Environment.getExternalStorageDirectory() + "/贴心云盘/" , PrefsHelper.getInstance().getCurrentUser());
		if (!file.exists()) {
			file.mkdirs();
			File videos = new File(Environment.getExternalStorageDirectory() + "/贴心云盘/" + PrefsHelper.getInstance().getCurrentUser(), "视频");
			File docs = new File(Environment.getExternalStorageDirectory() + "/贴心云盘/" + PrefsHelper.getInstance().getCurrentUser(), "文档");
			File images = new File(Environment.getExternalStorageDirectory() + "/贴心云盘/" + PrefsHelper.getInstance().getCurrentUser(), "图片");
			
			if (!videos.exists()) {
				videos.mkdirs();
			}
			if (!docs.exists()) {
				docs.mkdirs();
			}
			if (!images.exists()) {
				images.mkdirs();
			}
		}
		return file;
	}
	
    public static String getPath(Context context, Uri uri) {
        // For content URIs, reads the _data column of the first row from the resolver; any error,
        // a missing column or an empty cursor gives null. File URIs return their path, and every
        // other scheme gives null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { "_data" };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }


	// 获取sd卡根路径
	public static String getSDPATH() {
		return SDPATH;
	}

	// 在sd卡上创建文件夹
	public File creatSDDir(String name) {
		// The name is appended straight to the root, which already ends in a slash. mkdir makes
		// one level only, and its result is ignored.
		File dir = new File(SDPATH + name);
		dir.mkdir();
		return dir;
	}

	// 在sd卡上创建文件
	public File creatSDFile(String name) throws IOException {
		File file = new File(SDPATH + name);
		file.createNewFile();
		return file;
	}

	// 判断文件是否存在
	public boolean isFileExist(String name) {
		File file = new File(SDPATH + name);
		return file.exists();
	}

	// 传入流将流写入sd卡
	public File write2SDFromInput(String path, String name, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			// path and name are joined with no separator, so path should end with one; "docs/" and
			// "a.txt" give root + "docs/a.txt".
			file = creatSDFile(path + name);
			output = new FileOutputStream(file);
			// Copies in 4 KB chunks until read returns -1. The input stream is not closed here and
			// remains the caller's to close.
			byte[] buffer = new byte[4 * 1024];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the partly written file is deleted and null is returned, so a
			// non-null result means the whole stream was copied.
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	private static String SDPATH = Environment.getExternalStorageDirectory() + "/";

}
