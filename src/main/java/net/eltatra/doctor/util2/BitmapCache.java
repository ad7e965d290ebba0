package net.eltatra.doctor.util2;

import android.graphics.Bitmap;

import net.eltatra.doctor.utils.CacheUilts;

/** Another name of {@link CacheUilts}, keyed by path or url. */
public class BitmapCache<V extends Bitmap> extends CacheUilts<String, V> {

	public BitmapCache(int sizeKb) {
		super(sizeKb);
	}
}
