/*
 * Prepares pictures for the system crop screen and copies camera or picked images into the app's
 * image directory as JPEG files. Each method decodes through BitmapUtil and writes the bitmap with
 * Bitmap.compress. It then either returns the new file's path or wraps a file in a crop Intent
 * asking for a square crop of the given output size, with the result returned as data. The path
 * helpers return an empty string when decoding or writing fails, so callers can test for that
 * instead of catching.
 */
package net.eltatra.doctor.util2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;

import net.eltatra.doctor.util.FileUtils;

public class ImageUtil {

	/**
	 * Device brand, read once when the class loads; it is compared case-sensitively with "samsung"
	 * to choose the rotating branch.
	 */
	static String phoneName = Build.BRAND;
	/**
	 * 去裁剪
	 *
	 */
	public static Intent getCropIntent(Context context, Uri uri, int photo_width, int photo_height)   throws FileNotFoundException {
		// Works on a re-encoded copy rather than on the source URI. The copy goes in the image
		// directory, named by the current time in milliseconds with no extension.
		Bitmap bitmap = BitmapUtil.decodeStream(context.getContentResolver(), uri, 400, 600);
		File f = new File(FileUtils.getDirectory(FileUtils.DirectoryType.IMAGE),
				"" + (new Date()).getTime());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			// A false return from compress and any other error both become a FileNotFoundException
			// naming the copy, with the original error attached as its cause.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				throw new FileNotFoundException(f.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			FileNotFoundException ex = new FileNotFoundException(f.getAbsolutePath());
			ex.initCause(e);
			throw ex;
		}finally{
			try {
				fos.flush();
				fos.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		//调用安卓系统自带的剪裁功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(f), "image/*");
		//设置可裁剪
		intent.putExtra("crop", "true");
		//设置宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		//设置输出大小
		intent.putExtra("outputX", photo_width);
		intent.putExtra("outputY", photo_height);
		intent.putExtra("return-data", true);
		return intent;
	}


	/**
	 * 去裁剪
	 *
	 *
	 */
	public static Intent getCropIntent(String path, int photo_width, int photo_height) {
		// Overwrites the file at path in place with a JPEG re-encode at quality 80. If the image
		// cannot be read, the file is left unchanged and the crop Intent is still built for it.
		Bitmap bitmap = BitmapUtil.getImageFromFile(path, 800, 800);
		FileOutputStream fos = null;
		try {
			if (bitmap != null) {
				fos = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			}
		} catch  ( Exception  e) {
			e.printStackTrace();
		} finally  {
			try  {
				fos.flush();
				fos.close();
			} catch  ( Exception  e) {
				e.printStackTrace();
			}
		}
//		调用安卓系统自带的剪裁功能
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
//		设置可裁剪
		intent.putExtra("crop", "true");
//		设置宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
//		设置输出大小
		intent.putExtra("outputX", photo_width);
		intent.putExtra("outputY", photo_height);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Returns the absolute path of a quality-80 JPEG copy named by a generated GUID, or an empty
	 * string if decoding or writing throws.
	 */
	public static String getPathByCameraFile(Context context, Uri uri) {
		String path = "";
		FileOutputStream fos = null;
		try {
			Bitmap bmp = BitmapUtil.decodeStream(context.getContentResolver(), uri, 500, 500);
			File file = new File(FileUtils.getDirectory(FileUtils.DirectoryType.IMAGE),
					StringUtils.generateGUID() + ".jpg");
			fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			path = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		return path;
	}

	public static String getPathByCameraFile(Context context, File f) {

		// A null file gives null, unlike the empty string returned when decoding or writing fails.
		if (f == null)return null;
		String path = "";
		FileOutputStream fos = null;

		LogUtils.logError("aaa", "phoneName:" + phoneName);
		try {
			// On that brand the decoded bitmap is passed through BitmapUtil.rotateBitmap with 90
			// before saving. Otherwise both branches write the same quality-100 JPEG and set path
			// only when compress reports success.
			if (phoneName.equals("samsung")) {
				Bitmap bmp = BitmapUtil.decodeStream(context.getContentResolver(), Uri.fromFile(f), 400, 600);
				bmp = BitmapUtil.rotateBitmap(bmp, 90);
				File file = new File(FileUtils.getDirectory(FileUtils.DirectoryType.IMAGE),
						StringUtils.generateGUID() + ".jpg");
				fos = new FileOutputStream(file);
				if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					path = file.getAbsolutePath();
				}
			} else {
				Bitmap bmp = BitmapUtil.decodeStream(context.getContentResolver(), Uri.fromFile(f), 400, 600);
				File file = new File(FileUtils.getDirectory(FileUtils.DirectoryType.IMAGE),
						StringUtils.generateGUID() + ".jpg");
				fos = new FileOutputStream(file);
				if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					path = file.getAbsolutePath();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;

	}


}
