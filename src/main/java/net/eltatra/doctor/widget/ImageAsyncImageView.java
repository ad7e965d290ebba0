/*
 * Image view that loads a bitmap for a file path or URL off the main thread and shows it rescaled
 * to a fixed height. setImagePath records the path as the view's tag and starts an ImageTask
 * through AsyncTaskUtils. The task looks in an optional LruCache, otherwise decodes from a local
 * file. Back on the main thread it stores the result in the cache and draws it only if the view
 * still exists and its tag still equals the path the task was started with, so a late task cannot
 * overwrite a view that has since been given another path.
 */
package net.eltatra.doctor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.SoftReference;

import net.eltatra.doctor.R;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.BitmapUtils;
import net.eltatra.doctor.utils.FileUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;

public class ImageAsyncImageView extends ImageView {

    private String imagePath;


    /**
     * Only this constructor shows the demoimg2 drawable as a placeholder; the constructors used
     * for XML inflation leave the view empty.
     */
    public ImageAsyncImageView(Context context) {
        super(context);
        try {
            ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.demoimg2), this,ImageLoaderUtils.getDefaultDisplayOptions());
        }catch (OutOfMemoryError er){
            er.printStackTrace();
        }

    }

    public ImageAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        // The tag is what onPostExecute compares against, so calling this again makes any earlier
        // task's result be discarded when it arrives.
        this.setTag(imagePath);
        AsyncTaskUtils.execute(new ImageTask(this,imagePath),new String[]{imagePath});
    }

    /**
     * Same as setImagePath(String) but lets the task read from and fill the given cache, keyed by
     * the path string.
     */
    public void setImagePath(LruCache<String, Bitmap> mCache,String imagePath){
        this.imagePath = imagePath;
        this.setTag(imagePath);
        AsyncTaskUtils.execute(new ImageTask(this,imagePath,mCache),new String[]{imagePath});
    }


    /**
     * <p>
     * ImageTask class.
     * </p>
     */
    public static class ImageTask extends
            AsyncTask<String, Void, Bitmap> {

        /**
         * image path
         */
        private String url;

        /**
         * Path the task was created for, compared with the view's tag before drawing; url holds
         * the path actually loaded.
         */
        private String imgPath;
        private LruCache<String,Bitmap> mCache;


        /**
         * <p>Constructor for ImageTask.</p>
         *
         * @param imageView a {@link ImageView} object.
         */
        public ImageTask(ImageView imageView) {
            reference = new SoftReference<ImageView>(imageView);
        }

        /** {@inheritDoc} */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Scales the bitmap to a height of 300 pixels and a width that keeps the aspect ratio,
         * truncated to an int; for a 600x400 bitmap bitWidth is (int)(300*1.5)=450 and both scale
         * factors are 0.75, giving 450x300.
         */
        public Bitmap getImageWH(Bitmap bitMap){
            int w = bitMap.getWidth();
            int h = bitMap.getHeight();
            float scaleHeight = 1;
            float scaleWdith = 1;
            float bitHeight = 300;
            float bitWidth = (int) (bitHeight*((float)w/(float)h));

            scaleHeight = bitHeight/h;
            scaleWdith = bitWidth/w;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWdith,scaleHeight);
            LogUtil.e("bitmapw:","+________"+w+h);
            return Bitmap.createBitmap(bitMap, 0, 0, w, h, matrix, true);
        }
        /** {@inheritDoc} */
        @SuppressLint("NewApi")
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // A null or empty path yields null, so nothing is cached or drawn.
            if (params[0]!=null&& params[0].length()>0) {
                url = params[0];
                if (mCache!=null) {
                    bitmap = mCache.get(url);
                }
                if (bitmap == null) {
                if (url.contains("http://") || url.contains("https://")){
                    String path = FileUtils.obtainFilePath(url);
                    bitmap = BitmapUtils.getImageFromFile(path);
                }else {
                    bitmap = BitmapUtils.getImageFromFile(params[0]);
                }
                }
            }
            return bitmap;
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result !=null){
                if (mCache!=null) {
                    // Only the first bitmap for a key is stored, so an existing cache entry is not
                    // replaced.
                    if (mCache.get(url)==null){
                        mCache.put(url,result);
                    }
                }
                // The view is held by a SoftReference and may have been cleared by the time the
                // task finishes; in that case the bitmap is only cached.
                final ImageView imageView = reference.get();
                if (imageView!=null) {

                    if (imageView.getTag() != null) {
                        if (imageView.getTag().equals(imgPath)) {
                            imageView.setImageBitmap(getImageWH(result));
                            // scaleType is CENTER_CROP unless the ScaleType constructor set
                            // another one.
                            imageView.setScaleType(scaleType);
                        }
                    }
                }
            }
        }

        /**
         * <p>Constructor for ImageTask.</p>
         *
         * @param scaleType a {@link android.widget.ImageView.ScaleType} object.
         * @param imageView a {@link ImageView} object.
         */
        public ImageTask(ImageView imageView, ScaleType scaleType) {
            reference = new SoftReference<ImageView>(imageView);
            this.scaleType = scaleType;
        }

        /**
         * Target image view
         */
        private SoftReference<ImageView> reference;
        /**
         * Scale type applied to the loaded image
         */
        private ScaleType scaleType = ScaleType.CENTER_CROP;


        public ImageTask(ImageView imageView, String imagePath){
            reference = new SoftReference<ImageView>(imageView);
            this.imgPath = imagePath;
        }

        public ImageTask(ImageAsyncImageView imageView, String imagePath,LruCache<String, Bitmap> cache) {
            reference = new SoftReference<ImageView>(imageView);
            this.imgPath = imagePath;
            this.mCache = cache;
        }
    }
}
