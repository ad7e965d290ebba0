/*
 * Local file helpers centred on an image cache. The cache file for a URL is named by
 * StringUtils.digest of that URL and lives in the IMAGE directory given by
 * net.eltatra.doctor.util.FileUtils. checkFileHttp only looks that file up. The obtainFilePath
 * overloads also download a missing image with HttpUtil and store it through the byte-array
 * saveToFile. The remaining methods read text as UTF-8 lines or as one GBK string, write GBK text,
 * notify the media scanner, save bitmaps as PNG and shrink an image file in place.
 */
package net.eltatra.doctor.util2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * Receives errors from stream closing and from the saveToFile overloads.
	 */
	private static AppLogger log = AppLogger.getLog(FileUtils.class);

	/**
	 * Does not download: returns the cached file's absolute path if it exists, and otherwise
	 * returns the URL unchanged.
	 */
	public static String checkFileHttp(String fileUrl) {
		File cacheFile = new File(
				net.eltatra.doctor.util.FileUtils
						.getDirectory(net.eltatra.doctor.util.FileUtils.DirectoryType.IMAGE),
				StringUtils.digest(fileUrl));
		if (cacheFile.exists()) {
			return cacheFile.getAbsolutePath();
		} else {
			return fileUrl;
		}
		
	}

	/**
	 * Casts context to Activity for managedQuery, so a non-Activity context throws
	 * ClassCastException. It returns the DATA column of the first row the query yields.
	 */
	public static File convertUriToFile(Uri uri, Context context) {
		String[] proj = { MediaStore.Images.Media.DATA };  
        Cursor actualimagecursor = ((Activity) context).managedQuery(uri, proj, null, null, null);  
        int actual_image_column_index = actualimagecursor  
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
        actualimagecursor.moveToFirst();  
        String img_path = actualimagecursor.getString(actual_image_column_index);  
        return new File(img_path);
	}
	
	/**
	 * Returns the cache path on a hit. On a miss with network available, it downloads and saves
	 * the image. In every other case, including a failed download or a failed save, it returns the
	 * input URL.
	 */
	public static String obtainFilePath(String fileUrl) {
		File cacheFile = new File(
				net.eltatra.doctor.util.FileUtils
						.getDirectory(net.eltatra.doctor.util.FileUtils.DirectoryType.IMAGE),
				StringUtils.digest(fileUrl));
		if(cacheFile.exists()){
			return cacheFile.getAbsolutePath();
		} else if (HttpUtil.isNetworkAvailable()) {
			
			byte[] imageData = HttpUtil.getByteFromHttps(fileUrl);
			if (imageData != null) {
				// saveToFile returns false when external storage is not mounted, and the URL is
				// then returned instead of the path.
				if (saveToFile(cacheFile.getAbsolutePath(), imageData)) {
					return cacheFile.getAbsolutePath();
				}
			}
		}
		return fileUrl;
	}

	/**
	 * Only the first list passed in is read. HTTP entries are resolved through the cache or a
	 * download without any network check, and other entries are copied as is. An HTTP entry whose
	 * download or save fails is dropped. For example, ["a.jpg", an unreachable http URL] yields
	 * ["a.jpg"].
	 */
	public static ArrayList<String> obtainFilePath(final List<String>... fileUrls) {
		ArrayList<String> paths = new ArrayList<String>();
		for (int index=0;index<fileUrls[0].size();index++) {
			if(fileUrls[0].get(index).contains("http://") || fileUrls[0].get(index).contains("https://")){
				File cacheFile = new File(
						net.eltatra.doctor.util.FileUtils
								.getDirectory(net.eltatra.doctor.util.FileUtils.DirectoryType.IMAGE),
						StringUtils.digest(fileUrls[0].get(index)));
				if (cacheFile.exists()) {
					paths.add(cacheFile.getAbsolutePath());
				} else {
					byte[] imageData = HttpUtil.getByteFromHttps(fileUrls[0].get(index));
					if (imageData != null && saveToFile(cacheFile.getAbsolutePath(), imageData)) {
						paths.add(cacheFile.getAbsolutePath());
					}
				}
			} else {
				paths.add(fileUrls[0].get(index));
			}
		}
		return paths;
	}
	
	/**
	 * Decodes as UTF-8 and strips line terminators. On an IOException it returns the lines read so
	 * far, and it closes the caller's stream in every case.
	 */
	public static List<String> readAllLines(InputStream inputStream) {
		List<String> result = new ArrayList<String>();
		BufferedReader reader = null;
		String line = null;

		try {
			reader = new BufferedReader(new InputStreamReader(inputStream,
					"UTF-8"));
			while ((line = reader.readLine()) != null) {
				result.add(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
			}
		}
		return result;
	}

	/**
	 * Decodes the whole file as GBK in 1024-char chunks. Any exception, such as a missing file,
	 * makes it return null.
	 */
	public static String readAlltext(String path) {
		String results = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(path), "gbk"));
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[1024];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			results = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return results;
	}

	/**
	 * 递归扫描文件或目录，通知媒体库更新.
	 * 
	 * @param contentType
	 *            类型
	 */
	public static void reloadMedia(final File f, final Context context,
			final String contentType) {
		// A one-element array lets the anonymous client refer to the connection, which is assigned
		// only after the client is created. The method scans the given file or directory and tells
		// the media library to update.
		final MediaScannerConnection[] conn = new MediaScannerConnection[1];
		conn[0] = new MediaScannerConnection(context,
				new MediaScannerConnection.MediaScannerConnectionClient() {
					@Override
					public void onMediaScannerConnected() {
						// Each subdirectory starts a fresh reloadMedia call with its own
						// connection. Plain files are scanned on this connection.
						if (f.isDirectory()) {
							File[] files = f.listFiles();
							if (files != null && files.length != 0) {
								for (int i = 0; i < files.length; i++) {
									if (files[i].isDirectory()) {
										reloadMedia(files[i], context,
												contentType);
									} else {
										conn[0].scanFile(
												files[i].getAbsolutePath(),
												contentType);
									}
								}
							}
						} else {
							conn[0].scanFile(
									f.getAbsolutePath(), contentType);
						}
					}

					@Override
					public void onScanCompleted(String path, Uri uri) {
						conn[0].disconnect();
					}
				});
		// connect returns at once, and the scanning begins later in onMediaScannerConnected.
		conn[0].connect();
	}

	/**
	 * Writes the bitmap as PNG and returns true once compress and flush finish without an
	 * exception. A missing parent directory gives FileNotFoundException and a false result.
	 */
	public static boolean saveToFile(String fileUrl, Bitmap data) {
		boolean flag = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileUrl);
			data.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			flag = true;
		} catch (FileNotFoundException ex) {
			log.error("未找到文件" + fileUrl, ex);
			ex.printStackTrace();
		} catch (IOException ex) {
			log.error("写入文件发生错误" + fileUrl, ex);
			ex.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					log.error("关闭输入流发生错误", ex);
					ex.printStackTrace();
				}
			}
		}
		return flag;
	}


	/**
	 * Returns false without touching the file unless external storage is in the MEDIA_MOUNTED
	 * state, whatever the target path.
	 */
	public static boolean saveToFile(String fileUrl, byte[] data) {
		boolean flag = false;
		FileOutputStream fos = null;
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		try {
			File file = new File(fileUrl);
			fos = new FileOutputStream(file);
			fos.write(data, 0, data.length);
			fos.flush();
			flag = true;
		} catch (FileNotFoundException ex) {
			log.error("未找到文件" + fileUrl, ex);
		} catch (IOException ex) {
			log.error("写入文件发生错误" + fileUrl, ex);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					log.error("关闭输入流发生错误", ex);
				}
			}
		}
		return flag;
	}

	/** 
     * Java文件操作 保存文件为指定编码 
     *  
     */  
	public static boolean writeAllText(String path, String text) {  
        // Replaces any existing content of path with text encoded as GBK. It returns true only if
        // write, flush and close all succeed.
        boolean flags = false;  
        OutputStreamWriter write = null;
        try{  
            write = new OutputStreamWriter(
            		new FileOutputStream(path,false),"gbk");
            write.write(text);  
              
            write.flush();  
            // Closing inside the try makes a close failure give false. The second close in finally
            // then has no effect on the already-closed writer.
            write.close();  
            flags = true;
        }catch(Exception e){  
            e.printStackTrace();  
        } finally {
            if (write != null) {
                try {
                    write.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }  
        return flags;
    }  

	/**
	 * Shrinks an image in place and returns the same File. The first decode reads only the
	 * dimensions. inSampleSize is then outWidth / requestWidth with integer division. For example,
	 * 4000 / 1000 gives 4, while 800 / 1000 gives 0, which becomes 1. A requestWidth of 0 throws
	 * ArithmeticException.
	 */
	public static File zoomToFix(String filePath, int requestWidth) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		File file = new File(filePath);
		try {
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opt);
			opt.inJustDecodeBounds = false;

			int zoomSize = opt.outWidth / requestWidth;
			int requestZoom = zoomSize > 0 ? zoomSize : 1;
			opt.inSampleSize = requestZoom;
			Bitmap bmLargePhoto = BitmapFactory.decodeFile(filePath, opt);
			// A file BitmapFactory cannot decode is returned untouched.
			if (bmLargePhoto == null) {
				return file;
			}
			// Overwrites the source file with PNG data, whatever its extension.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bmLargePhoto.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("ImageUtils", e.getMessage(), e);
				}
			}
		} catch (FileNotFoundException ex) {
			Log.e("ImageUtils", ex.getMessage(), ex);
		}
		return file;
	}

}
