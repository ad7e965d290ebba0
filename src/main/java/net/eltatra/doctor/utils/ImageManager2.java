/*
 * Loads bitmaps into ImageViews through a memory LRU cache, a disk cache and one background loader
 * thread. displayImage tags the view with its url and shows memory hits at once; misses become
 * ImageRef entries on a stack, where a newer request for the same view replaces an older one.
 * sendRequest hands one entry at a time to the loader thread, which tries a dcim file path, then
 * the disk cache, then a local file or the network, and fills both caches. The reply goes back to
 * a main-thread handler, which shows the bitmap only if the view's tag still matches, marks the
 * loader idle and sends the next entry.
 */
package net.eltatra.doctor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import net.eltatra.doctor.application.DoctorApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class ImageManager2 {
	
	/**
	 * 20 MiB limit for the disk cache, kept in the thumbnails subdirectory.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;
	private static final String DISK_CACHE_SUBDIR = "thumbnails";
	/**
	 * Keys are the url alone for full-size bitmaps, or the url followed by width and height for
	 * sized ones, e.g. "a.jpg" at 100 by 200 becomes "a.jpg100200"; the disk cache uses the same
	 * keys.
	 */
	public LruCache<String, Bitmap> mMemoryCache;
	public DiskLruCache mDiskCache;

	private static ImageManager2 imageManager;
	private static DoctorApplication myapp;
	/**
	 * LIFO, so the most recently queued image is loaded first; only the main thread touches it.
	 */
	private Stack<ImageRef> mImageQueue = new Stack<ImageRef>();
	/**
	 * Holds the request currently with the loader; the reply handler removes its head to learn
	 * which view the returned bitmap belongs to.
	 */
	private Queue<ImageRef> mRequestQueue = new LinkedList<ImageRef>();
	/**
	 * False from dispatch until the reply is handled, so at most one request is with the loader
	 * thread and replies arrive in request order.
	 */
	private boolean mImageLoaderIdle = true;
	private Handler mImageLoaderHandler;

	private static final int MSG_REQUEST = 1;
	private static final int MSG_REPLY = 2;
	private static final int MSG_STOP = 3;
	
	/**
	 * Set true by the loader after a fresh decode and cleared once a reply is shown, so only newly
	 * decoded images fade in; it starts true.
	 */
	private boolean fadeInNext = true;

	private ImageManager2(Context context) {
		final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		// Memory class is capped at 32 MB and an eighth of it is used: 64 becomes 32 and gives 4
		// MiB, 24 gives 3 MiB.
		if (memoryClass > 32) {
			memoryClass = 32;
		}
		final int cacheSize = 1024 * 1024 * memoryClass / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes entries in bytes so the cache limit counts pixel memory, not entries.
				return value.getRowBytes() * value.getHeight();
			}
		};
		File cacheDir = DiskLruCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
		mDiskCache = DiskLruCache.openCache(context, cacheDir, DISK_CACHE_SIZE);
	}

	/**
	 * Must run on the main thread because mImageManagerHandler binds to the constructing thread's
	 * looper and its replies update views; the single instance is built from the application
	 * context.
	 */
	public static ImageManager2 from(Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}

		if (myapp == null) {
			myapp = (DoctorApplication) context.getApplicationContext();
		}

		if (imageManager == null) {
			imageManager = new ImageManager2(myapp);
		}

		return imageManager;
	}

	/**
	 * 图片根据url在imageview中显示出来，当其不存在时，显示default图片
	 * 
	 * @param imageView
	 * @param url
	 * @param defaultImg
	 */
	public void displayImage(ImageView imageView, final String url, final int defaultImg) {
		if (imageView == null) {
			return;
		}
		// A view already tagged with this url is left as it is, so binding the same url again does
		// not reload it.
		if (imageView.getTag() == null || !imageView.getTag().toString().equals(url)) {
			// A negative defaultImg skips the placeholder; the background is set only when none
			// exists, and the image is cleared so the old picture does not show while loading.
			if (defaultImg >= 0) {
				if (imageView.getBackground() == null) {
					imageView.setBackgroundResource(defaultImg);
				}
				imageView.setImageDrawable(null);
			}
			if (url != null && !url.equals("")) {
				// Replies compare against this tag to decide whether the view still wants this
				// url.
				imageView.setTag(url);
				Bitmap bitmap = mMemoryCache.get(url);
				if (bitmap != null) {
					setImageBitmap(imageView, bitmap, false);
				} else {
					String filePath = urlToFilePath(url);
					// A url with no dot gets no file path and is never queued.
					if (filePath != null) {
						queueImage(new ImageRef(imageView, url, filePath, defaultImg));
					}
				}
			}
		}
	}

	/**
	 * 图片在显示的时候需要填充满控件，同时要保持宽高比。
	 * 
	 * @param imageView
	 * @param url
	 * @param defaultImg
	 */
	public void displayImage(ImageView imageView, final String url, final int defaultImg, final int width,
			final int height) {
		if (imageView == null) {
			return;
		}
		// Unlike the three-argument form there is no tag check, so every call starts the lookup
		// again.
		if (defaultImg >= 0) {
			if (imageView.getBackground() == null) {
				imageView.setBackgroundResource(defaultImg);
			}
			imageView.setImageDrawable(null);
		}
		if (url != null && !url.equals("")) {
			imageView.setTag(url);
			Bitmap bitmap = mMemoryCache.get(url + width + height); // 这里取的是带着url加上长宽的key值
			if (bitmap != null) {				
				LogUtil.i("album", "图片从LRU缓存中获取到" + url + width + height);
				setImageBitmap(imageView, bitmap, false);
			} else {
				// Falls back to a full-size bitmap already cached under the bare url.
				Bitmap fullSizeBitmap = mMemoryCache.get(url);
				if(fullSizeBitmap != null){
					LogUtil.i("album", "图片从LRU缓存中获取到，但没有获取" + url);
					setImageBitmap(imageView, fullSizeBitmap, false);
				}else{
					String filePath = urlToFilePath(url);
					if (filePath != null) {
						queueImage(new ImageRef(imageView, url, filePath, defaultImg, width, height)); // 把长宽信息带入队列中，一直带到图片加载中
					}
				}
			}
		}
	}

	/**
	 * Older entries for the same view are removed so a reused view only loads its latest url, then
	 * the new entry is pushed and dispatch is tried.
	 */
	public void queueImage(ImageRef imageRef) {// 同一个ImageView只保留最新的请求
		Iterator<ImageRef> iterator = mImageQueue.iterator();
		while (iterator.hasNext()) {
			ImageRef resRef = iterator.next();
			if (resRef.imageView == imageRef.imageView) {
				iterator.remove();
			}
		}
		mImageQueue.push(imageRef);
		sendRequest();
	}

	private void sendRequest() {
		// The loader thread is created on the first request and reused afterwards.
		if (mImageLoaderHandler == null) {
			HandlerThread thread = new HandlerThread("image_loader");
			thread.start();
			mImageLoaderHandler = new ImageLoaderHandler(thread.getLooper());
		}
		// Dispatches only when idle; the popped entry also goes to mRequestQueue so the reply can
		// be matched to it.
		if (mImageLoaderIdle && mImageQueue.size() > 0) {
			ImageRef imageRef = mImageQueue.pop();
			Message message = mImageLoaderHandler.obtainMessage(MSG_REQUEST, imageRef); // 交给加载线程处理
			mImageLoaderHandler.sendMessage(message);
			mImageLoaderIdle = false;
			mRequestQueue.add(imageRef);
		}
	}

	class ImageLoaderHandler extends Handler {
		public ImageLoaderHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) { // 收完图片并更新后将返回主线程通知重新绘制应用程序界面
			if (msg == null) {
				return;
			}

			switch (msg.what) {
			case MSG_REQUEST:
				Bitmap bitmap = null;
				if (msg.obj != null && (msg.obj instanceof ImageRef)) {
					ImageRef imageRef = (ImageRef) msg.obj;
					String url = imageRef.url;
					 if(url == null){
						 break;
					 }
					// The test ignores case; dcim paths are decoded straight from the file and
					// skip the disk cache.
					if (url.toLowerCase().contains("dcim")) {
						LogUtil.i("album", Thread.currentThread().getId() + "从dcim中获取图片"+url);
						// 是预览图就加载本地图片
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 1;
						opt.inJustDecodeBounds = true;// 只读取尺寸，不加载bitmap到内存中
						BitmapFactory.decodeFile(url, opt);
						// Sample size comes from an estimated byte count: 4000 by 3000 gives
						// 48,000,000 / 2,000,000 = 24; anything under 2,000,000 gives 0, which
						// BitmapFactory treats as 1.
						opt.inSampleSize = (opt.outHeight * opt.outWidth * 4) / 2000000;
						opt.inJustDecodeBounds = false;
						Bitmap tBitmap = BitmapFactory.decodeFile(url, opt);
						// A zero width or height means full size; otherwise the bitmap is
						// center-cropped to the exact size and the decoded input is recycled.
						if (imageRef.width == 0 || imageRef.height == 0) {
							bitmap = tBitmap;
						} else {
							bitmap = ThumbnailUtils.extractThumbnail(tBitmap, imageRef.width, imageRef.height,
									ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							fadeInNext = true;
						}
					} else {
						LogUtil.i("album", Thread.currentThread().getId() + "从diskcache中获取图片"+url);
						// 尝试从缓存读取，这里添加按照长宽读取
						if (imageRef.width == 0 || imageRef.height == 0) {
							bitmap = mDiskCache.get(url);
						} else {
							bitmap = mDiskCache.get(url + imageRef.width + imageRef.height);
						}
					}
					if (bitmap != null) {
						LogUtil.i("album", Thread.currentThread().getId() + "图片获取到，加入到LRU缓存"+url);
						// 缓存
						if (imageRef.width == 0 || imageRef.height == 0) {
							// Stores only if the key is absent, keeping any entry already there.
							if (null == mMemoryCache.get(url)) {
								mMemoryCache.put(url, bitmap);
							}
						} else {
							if (null == mMemoryCache.get(url + imageRef.width + imageRef.height)) {
								mMemoryCache.put(url + imageRef.width + imageRef.height, bitmap);
							}
						}
					}else{
						LogUtil.i("album", Thread.currentThread().getId() + "没有获取到图片，尝试从文件读取"+url);
						byte[] bytes;
						Bitmap tBitmap;
						try {
							// Any url containing "http" is fetched over the network; the rest are
							// read as local paths.
							if (url.contains("http")) {
								LogUtil.i("album", Thread.currentThread().getId() + "文件中包含网络地址，尝试从网络获取"+url);
								bytes = loadByteArrayFromNetwork(url);
							} else {
								LogUtil.i("album", Thread.currentThread().getId() + "文件从本地读取"+url);
								bytes = loadByteArrayFromLocal(url);
							}
							if (bytes != null) {
								BitmapFactory.Options opt = new BitmapFactory.Options();
								opt.inSampleSize = 1;
								opt.inJustDecodeBounds = true;// 只读取尺寸
								BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
								// For example 600 by 600 gives 1,440,000, above the threshold, so
								// each dimension is halved.
								if (opt.outHeight * opt.outWidth * 4 > 1200000) {
									opt.inSampleSize = 2;
								}
								opt.inJustDecodeBounds = false;
								tBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
								if (imageRef.width == 0 || imageRef.height == 0) {
									bitmap = tBitmap;
								} else {
									bitmap = ThumbnailUtils.extractThumbnail(tBitmap, imageRef.width, imageRef.height,
											ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}
								// 将图片写到磁盘缓存和内存缓存中
								if (bitmap != null && url != null) {
									LogUtil.i("album", Thread.currentThread().getId() + "文件从本地或从网络读取到，写入到SD卡"+url);
									if (imageRef.width == 0 || imageRef.height == 0) {
										mDiskCache.put(url, bitmap);
										mMemoryCache.put(url, bitmap);
									} else {
										mDiskCache.put(url + imageRef.width + imageRef.height, bitmap);
										mMemoryCache.put(url + imageRef.width + imageRef.height, bitmap);
									}
									fadeInNext = true;
								}
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
				}

				// A reply is sent with the bitmap or null so the main thread can mark the loader
				// idle.
				if (mImageManagerHandler != null) {
					Message message = mImageManagerHandler.obtainMessage(MSG_REPLY, bitmap);
					mImageManagerHandler.sendMessage(message);
				}
				break;
			case MSG_STOP:
				// Quits the loader thread's looper, which ends that thread.
				Looper.myLooper().quit();
				break;
			}
		}
	}

	/**
	 * Created during construction on the main thread, so its messages are handled there.
	 */
	private Handler mImageManagerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_REPLY:
					// The head of mRequestQueue is the one request that was in flight.
					ImageRef imageRef = mRequestQueue.remove();
					if (imageRef != null && imageRef.imageView != null && imageRef.imageView.getTag() != null) {
						if (imageRef.url != null && msg.obj instanceof Bitmap && msg.obj != null) {
							Bitmap bitmap = (Bitmap) msg.obj;
							// A view reused for another url in the meantime keeps its new tag and
							// ignores this bitmap.
							if (imageRef.url.equals(imageRef.imageView.getTag())) {
								setImageBitmap(imageRef.imageView, bitmap, fadeInNext);
								fadeInNext = false;
							}
						} else if (imageRef.url != null && imageRef.url.equals(imageRef.imageView.getTag())) {
							imageRef.imageView.setTag(null);
						}
					}
					break;
				}
			}
			// Runs for every message, freeing the loader for the next queued entry.
			mImageLoaderIdle = true;
			if (mImageLoaderHandler != null) {
				sendRequest();
			}
		}
	};

	/**
	 * 设置图片
	 * 
	 * @param imageView
	 * @param bitmap
	 * @param isTran
	 *            是否要动画显示 这里面有个淡入淡出效果
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap, boolean isTran) {
		if (isTran) {
			// Cross-fades from transparent to the bitmap over 300 ms.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(
					Color.TRANSPARENT), new BitmapDrawable(bitmap) });
			// 这个一定得有，迁移动画才能看到
			td.setCrossFadeEnabled(true);
			imageView.setImageDrawable(td);
			td.startTransition(300);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Asks BitmapUtils for a bitmap with the arguments 500, 500 and re-encodes it as JPEG; any
	 * exception yields null, which the loader treats as no image.
	 */
	private byte[] loadByteArrayFromLocal(String url) {
		byte[] bytes = null;
		try {
			Bitmap bitmap = BitmapUtils.getImageFromFileWithHighResolution(url,500, 500);
			bytes = BitmapUtils.BitmapToBytes(bitmap, Bitmap.CompressFormat.JPEG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Reads the whole response body into memory through the application's HttpClient; any
	 * exception yields null.
	 */
	private byte[] loadByteArrayFromNetwork(String url) {
		byte[] bytes = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = myapp.getHttpClient().execute(httpGet);
			HttpEntity entity = response.getEntity();
			bytes = EntityUtils.toByteArray(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Builds the app cache directory, the MD5 of the url and the suffix from the last dot; returns
	 * null when the url has no dot.
	 */
	public String urlToFilePath(String url) {
		int lastDot = url.lastIndexOf('.');
		if (lastDot == -1) {
			return null;
		}

		// 文件地址md5
		StringBuilder filePath = new StringBuilder();
		filePath.append(myapp.getCacheDir().toString()).append('/'); // /data/data/net.eltatra.doctor/cache
		filePath.append(MD5.Md5(url)).append(url.substring(lastDot)); // d41d8cd98f00b204e9800998ecf8427e.jpg

		return filePath.toString();
	}

	/**
	 * Drops requests not yet dispatched and clears the tags of views still waiting, so later
	 * displayImage calls for the same url are not skipped; the request already with the loader
	 * still replies.
	 */
	public void stop() {
		for (ImageRef imageRef : mImageQueue) {
			if (imageRef.imageView != null && imageRef.url != null
					&& imageRef.url.equals(imageRef.imageView.getTag())) {
				imageRef.imageView.setTag(null);
			}
		}
		mImageQueue.clear();
	}

	/**
	 * Width and height stay 0 with the four-argument constructor, which the loader reads as no
	 * resizing.
	 */
	class ImageRef {

		ImageView imageView;
		String url;
		String filePath;
		int resId;
		int width = 0, height = 0;

		ImageRef(ImageView imageView, String bitmapUrl, String filePath, int resId) {
			this.imageView = imageView;
			this.url = bitmapUrl;
			this.filePath = filePath;
			this.resId = resId;
		}

		ImageRef(ImageView imageView, String bitmapUrl, String filePath, int resId, int width, int height) { // 带长宽的
			this.imageView = imageView;
			this.url = bitmapUrl;
			this.filePath = filePath;
			this.resId = resId;
			this.width = width;
			this.height = height;
		}

	}
}
