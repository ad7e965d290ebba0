/*
 * Inflates the banner layout into an ImageView, passes it and the URL to ImageLoader2.load, and
 * returns it.
 */
package net.eltatra.doctor.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.eltatra.doctor.R;

public class BannerImages {

	public static DisplayImageOptions options;
	
	@SuppressLint("InflateParams") public static ImageView getImageView(Context context, String url) {
		// The null parent leaves the root layout params unset; the caller attaches the view.
		ImageView iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		
		ImageLoader2.load(context, url, iv);
		
		return iv;
	}
}
