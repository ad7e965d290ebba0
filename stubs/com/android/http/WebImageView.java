package com.android.http;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Stand-in for the image view of the com.android.http library: shows an image from a URL through the given loader. */
public class WebImageView extends ImageView {

    public WebImageView(Context context) {
        super(context);
    }

    public void setImageUrl(String url, ImageLoader loader) {
        loader.displayImage(url, this);
    }
}
