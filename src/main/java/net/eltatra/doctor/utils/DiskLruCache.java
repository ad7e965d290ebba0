package net.eltatra.doctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Pictures kept as files in one folder; the oldest go when the folder outgrows its size. */
public class DiskLruCache {

	private final File dir;
	private final long maxSize;

	private DiskLruCache(File dir, long maxSize) {
		this.dir = dir;
		this.maxSize = maxSize;
	}

	/** The cache folder: on the external card while it is mounted, else in the app's cache. */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		return new File(base, uniqueName);
	}

	/** The cache in dir, or null when dir can't be written. */
	public static DiskLruCache openCache(Context context, File dir, long maxSize) {
		dir.mkdirs();
		return dir.isDirectory() && dir.canWrite() ? new DiskLruCache(dir, maxSize) : null;
	}

	public Bitmap get(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getPath());
	}

	public synchronized void put(String key, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		File[] files = dir.listFiles();
		Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		for (int i = 0; size > maxSize && i < files.length; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	private File fileOf(String key) {
		return new File(dir, MD5.Md5(key));
	}
}
