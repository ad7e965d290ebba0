package net.eltatra.doctor.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.eltatra.doctor.util2.BitmapUtil2;

/** The old face of {@link BitmapUtil2}, with a few helpers of its own. */
public class BitmapUtils extends BitmapUtil2 {

	/** A small copy, enough for a tile of a group's avatar. */
	public static Bitmap getImageFromFile2(String path) {
		return getImageFromFile(path, 150, 150);
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static void saveBitmapToFile(Bitmap bitmap, File file) throws java.io.IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	public static byte[] BitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}
}
