/*
 * The setters fill one map per instance; show appends that same map to the static shared list,
 * which nothing here clears.
 */
package app.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stand-in for ShareSDK's one-key share menu, a sharing service: there is no menu and no platform here,
 * so show() accepts the share, keeps what was set in {@link #shared}, and reports it complete on the
 * main looper. The menu's own looks (notification, dialog mode, logo, SSO) have no effect.
 */
public class OneKeyShare {

    public static final List<Map<String, Object>> shared = new ArrayList<>();

    private static final int ACTION_SHARE = 9;

    private final Map<String, Object> params = new HashMap<>();

    private PlatformActionListener callback;

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setFilePath(String filePath) {
        params.put("filePath", filePath);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setAddress(String address) {
        params.put("address", address);
    }

    public void setVenueName(String venueName) {
        params.put("venueName", venueName);
    }

    public void setVenueDescription(String venueDescription) {
        params.put("venueDescription", venueDescription);
    }

    public void setLatitude(float latitude) {
        params.put("latitude", latitude);
    }

    public void setLongitude(float longitude) {
        params.put("longitude", longitude);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setNotification(int icon, String title) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
    }

    public void finish() {
    }

    public void show(Context context) {
        shared.add(params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // ShareSDK hands onComplete the Platform that shared; this stub passes null
                    // and an empty result map, and never calls onError or onCancel.
                    callback.onComplete(null, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }
}
