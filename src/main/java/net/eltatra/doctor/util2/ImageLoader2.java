package net.eltatra.doctor.util2;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoader2 {

    private static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    public static void load(Activity act, String url, ImageView iv) {
        // Glide.with throws for a destroyed Activity, so the load is skipped in that case.
        if(act.isDestroyed()){
            return;
        }
        Glide.with(act)
                .load(url)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv);
    }

    public static void load(Context context, String url, ImageView iv) {
        Glide.with(context)
                .load(url)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv);
    }

    public static DisplayImageOptions getDefaultDisplayOptions() {
        return options;
    }

    public static String getSmallPic(String url){
        String smallPic = null;
        if(url.contains("http")) {
            int pos = url.lastIndexOf("/");
            smallPic = url.substring(0, pos+1) + "s_" + url.substring(pos + 1);
        } else {
            smallPic = "file://" + url;
        }
        return smallPic;
    }

    public static String getAcceptableUri(String uri) {
        String result = "";
        if (StringUtils.isNullOrBlank(uri)) {
        	result = "";
        } else {
        	if(!uri.startsWith("http")){
        		result = "file://" + uri;
        	} else {
        		result = uri;
        	}
        }
        return result;
    }

    public static String getAcceptableUri(int resource) {
        return "drawable://" + resource;
    }
}
