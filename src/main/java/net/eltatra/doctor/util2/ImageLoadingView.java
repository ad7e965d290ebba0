/*
 * Displays one image from a URL in a TouchImageView sized to the screen. The constructor reads the
 * display size, builds the view and a loading dialog, then asks the Universal Image Loader
 * singleton to fetch the image. The listener shows the dialog when loading starts and dismisses it
 * on failure, cancellation or completion. Only completion puts the bitmap into the view, which is
 * shown inside this frame.
 */
package net.eltatra.doctor.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.eltatra.doctor.dialog.LoadingDialog;

/**
 * 图片查看
 *
 */
public class ImageLoadingView extends FrameLayout {
    private TouchImageView touchView;
    private LoadingDialog dialog = null;

    private int imgDisplayW;
    private int imgDisplayH;

    public ImageLoadingView(Context context, String url) {
        super(context);
        // The context must be an Activity or the cast throws; both sizes are raw display pixels.
        imgDisplayW = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        imgDisplayH = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        touchView = new TouchImageView(context, imgDisplayW, imgDisplayH);
        dialog = new LoadingDialog(context, "图片正在加载中...");

        // loadImage hands the bitmap only to the listener, so nothing appears unless
        // onLoadingComplete sets it on touchView.
        ImageLoader.getInstance().loadImage(ImageLoader2.getAcceptableUri(url), ImageLoader2.getDefaultDisplayOptions(), new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                dialog.show();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    // Dismiss failures are caught and printed so they do not escape the loader
                    // callback.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                touchView.setImageBitmap(loadedImage);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        touchView.setLayoutParams(new LinearLayout.LayoutParams(imgDisplayW, imgDisplayH));
        addView(touchView);
    }
}
