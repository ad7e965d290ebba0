/*
 * An image indicator whose pages are filled from URLs, with one web-loaded image view per entry.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.http.WebImageView;

import java.util.List;

import net.eltatra.doctor.application.DoctorApplication;

public class NetworkImageIndicatorView extends ImageIndicatorView {
	
	public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		}
	}

	public NetworkImageIndicatorView(Context context) {
		super(context);

	}

	/**
	 * Throws on a null list, and an empty list adds nothing. Each URL gets its own FIT_XY
	 * WebImageView, loaded through the application's shared image loader and added in list order.
	 */
	public void setupLayoutByImageUrl(List<String> urlList) {
		if (urlList == null) {
			throw new NullPointerException();
		}
		
		int len = urlList.size();
		if (len > 0) {
			for (int index = 0; index < len; index++) {
				WebImageView pageItem = new WebImageView(getContext());
				pageItem.setScaleType(ImageView.ScaleType.FIT_XY);
				pageItem.setImageUrl(urlList.get(index), DoctorApplication.getImageLoader());
				addViewItem(pageItem);
			}
		} else {
			return;
		}
	}
}
