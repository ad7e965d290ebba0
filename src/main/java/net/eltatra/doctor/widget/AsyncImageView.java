/*
 * Displays images in an ImageView subclass by one of two paths: setImagePath(String) hands the
 * path to the universal image loader with ImageLoader2's default options, while
 * setImagePath(LruCache, String) runs an ImageLoadTask through TaskExecutor that reads the bitmap
 * from a memory cache or a local file. Both setters store the path as the view tag. The task
 * applies its bitmap only if the tag still equals its path when it finishes, so a view reused for
 * another path ignores older results. The task holds the view through a SoftReference and fills
 * the shared LruCache on the main thread after loading.
 */
package net.eltatra.doctor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;

import net.eltatra.doctor.R;
import net.eltatra.doctor.util2.BitmapUtil2;
import net.eltatra.doctor.util2.FileUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.TaskExecutor;

public class AsyncImageView extends ImageView {

    private String imagePath;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context) {
        super(context);
        try {
            // Only this code-built constructor shows the demoimg2 drawable on creation; the
            // XML-inflated constructors start empty. An OutOfMemoryError while displaying is
            // printed and the view stays blank.
            ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.demoimg2), this, ImageLoader2.getDefaultDisplayOptions());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(LruCache<String, Bitmap> lruCache, String imagePath) {
        this.imagePath = imagePath;
        // The tag must be set before the task starts, because ImageLoadTask.onPostExecute compares
        // it with the path; a later call replaces the tag, so an earlier, slower task discards its
        // bitmap.
        setTag(imagePath);
        TaskExecutor.execute(new ImageLoadTask(this, imagePath, lruCache), new String[]{imagePath});
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        setTag(imagePath);
        try {
            ImageLoader.getInstance().displayImage(imagePath, this, ImageLoader2.getDefaultDisplayOptions());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * A soft reference, so a pending task does not keep the view reachable; if it has been
         * cleared, the result is dropped.
         */
        private SoftReference<ImageView> reference;
        private String imgPath;
        /**
         * Applied together with the bitmap; CENTER_CROP unless the ScaleType constructor set
         * another.
         */
        private ScaleType scaleType = ScaleType.CENTER_CROP;
        private LruCache<String, Bitmap> mCache;
        private String url;


        public ImageLoadTask(ImageView imageView) {
            reference = new SoftReference<ImageView>(imageView);
        }

        public ImageLoadTask(ImageView imgeView, ScaleType scaleType) {
            reference = new SoftReference<ImageView>(imgeView);
            this.scaleType = scaleType;
        }

        public ImageLoadTask(ImageView imageView, String imgPath) {
            reference = new SoftReference<ImageView>(imageView);
            this.imgPath = imgPath;
        }

        public ImageLoadTask(AsyncImageView imageView, String imgPath, LruCache<String, Bitmap> lruCache) {
            reference = new SoftReference<ImageView>(imageView);
            this.imgPath = imgPath;
            this.mCache = lruCache;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("NewApi")
        @Override
        protected Bitmap doInBackground(String... params) {
            // A null or empty path skips loading and yields null, which onPostExecute ignores; a
            // cache hit returns without touching the file system. Exceptions and OutOfMemoryError
            // are printed and also yield null.
            if (params[0] != null && params[0].length() > 0) {
                try {
                    url = params[0];
                    Bitmap bitmap = null;
                    if (mCache != null) {
                        bitmap = mCache.get(url);
                    }

                    if (bitmap == null) {
                        // For http and https URLs, the URL is mapped to a local file path by
                        // FileUtils.obtainFilePath and that file is read.
                        if (url.contains("http://") || url.contains("https://")) {
                            return BitmapUtil2.getImageFromFile(FileUtils.obtainFilePath(url));
                        } else {
                            bitmap = BitmapUtil2.getImageFromFile(params[0]);
                        }
                    }
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                //缓存中没有该图片就放入缓存
                if (mCache != null && mCache.get(url) == null) {
                    mCache.put(url, result);
                }
                ImageView imageView = reference.get();
                // imgPath is the path given at construction, so the bitmap is applied only while
                // the view's tag still names it.
                if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(imgPath)) {
                    imageView.setImageBitmap(result);
                    imageView.setScaleType(scaleType);
                }
            }
        }
    }

}
