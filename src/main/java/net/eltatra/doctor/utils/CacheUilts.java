package net.eltatra.doctor.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/** A memory cache of pictures, measured in KB. */
public class CacheUilts<K, V extends Bitmap> {

	private final LruCache<K, V> lruCache;

	public CacheUilts(int sizeKb) {
		lruCache = new LruCache<K, V>(sizeKb) {
			@Override
			protected int sizeOf(K key, V value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	/** An eighth of the memory the app may use, in KB. */
	public static int getSuggestCacheSize() {
		return (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
	}

	public LruCache<K, V> getLruCache() {
		return lruCache;
	}
}
