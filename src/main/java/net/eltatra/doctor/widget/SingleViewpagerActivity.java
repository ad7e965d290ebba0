package net.eltatra.doctor.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.dialog.MenuDialog;
import net.eltatra.doctor.dialog.MenuItem2;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.FileUtils;
import net.eltatra.doctor.util2.ImageLoader2;

/**
 * Full-screen pager over one or more image paths passed in the intent extras "path"
 * (comma-separated) and "current" (the path to open on).
 */
public class SingleViewpagerActivity extends Activity{
    @FieldOrdinal(R.id.hackyviewpager)
    private HackyViewPager hackyviewpager;
    private List<String> imgList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_widget_singleviewpager);

        hackyviewpager = (HackyViewPager) this.findViewById(R.id.hackyviewpager);
        imgList = new ArrayList<String>();

        String path = this.getIntent().getStringExtra("path");
        String current = this.getIntent().getStringExtra("current");


        // A path with no comma yields one piece, and the whole string becomes the only page. With
        // several pieces, empty ones (as from ",,") are dropped.
        String[] array = path.split(",");
        if (array.length > 1) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null && !array[i].equals("")) {
                    imgList.add(array[i]);
                }
            }
        } else {
            imgList.add(path);
        }

        hackyviewpager.setAdapter(new ImagePagerAdapter(imgList));

        if (current != null && !current.equals("")) {
            // The match is on the exact path string. A missing path gives -1, and 0 is already the
            // pager's first page, so only a positive index moves it.
            int currIndex = imgList.indexOf(current);
            if (currIndex > 0 && currIndex < imgList.size()) {
                hackyviewpager.setCurrentItem(currIndex);
            }
        }
    }

    /**
     * Builds one PhotoView per path up front and keeps them all, so the page count always equals
     * the path count.
     */
    class  ImagePagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<View>();
        private List<String> imgList = null;

        public ImagePagerAdapter(List<String> imgList) {
            // One loading dialog is shared by every image. Each load start shows it, and the first
            // load to finish, fail or be cancelled dismisses it.
            final LoadingDialog dialog = new LoadingDialog(SingleViewpagerActivity.this, "图片正在加载中...");
            this.imgList = imgList;

            for (final String imagepath : imgList) {
                final PhotoView photoView = new PhotoView(SingleViewpagerActivity.this);
                // Every image starts loading now, not when its page is first shown.
                ImageLoader.getInstance().loadImage(ImageLoader2.getAcceptableUri(imagepath), ImageLoader2.getDefaultDisplayOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        dialog.show();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        // Dismissal errors are printed and swallowed so a finished load never
                        // throws out of the listener.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        photoView.setImageBitmap(bitmap);
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // A long press offers to save this page's image to the device gallery.
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        MenuDialog menu = new MenuDialog(v.getContext(), "选择操作");
                        menu.addMenuItem(new MenuItem2("保存图片", new MenuItem2.MenuItemListener() {
                            @Override
                            public void handleClick() {
                                // Sized for the three columns put below. The display name is the
                                // current time in milliseconds.
                                ContentValues values = new ContentValues(3);
                                values.put(MediaStore.Images.Media.DISPLAY_NAME, new Date().getTime());
                                values.put(MediaStore.Images.Media.DESCRIPTION, "用户贴心医生图像");
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                // The gallery row is created first; its URI is the target the JPEG
                                // is written to.
                                Uri uri = v.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                OutputStream outStream = null;
                                try {
                                    // The image is fetched again through the loader rather than
                                    // read from the PhotoView.
                                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ImageLoader2.getAcceptableUri(imagepath));
                                    outStream = v.getContext().getContentResolver().openOutputStream(uri);
                                    // Quality 80 on a 0–100 scale. The format matches the
                                    // image/jpeg MIME type above.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);

                                    Toast.makeText(v.getContext(), "保存到图库", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    if (outStream != null) {
                                        try {
                                            outStream.close();
                                        } catch (IOException ignored) {
                                        }
                                        outStream = null;
                                    }
                                    if (uri != null) {
                                        v.getContext().getContentResolver().delete(uri, null, null);
                                    }
                                    Toast.makeText(v.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                                } finally {
                                    // the stream stays null when the gallery entry could not be created or opened
                                    if (outStream != null) {
                                        try {
                                            outStream.flush();
                                            outStream.close();
                                            // The media rescan runs only after the stream is
                                            // flushed and closed, so it sees the complete file.
                                            FileUtils.reloadMedia(FileUtils.convertUriToFile(uri, v.getContext()), v.getContext(), "image/jpeg");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                        }));
                        menu.show();
                        return true;
                    }
                });

                views.add(photoView);
            }
        }
        /**
         * Remove a page for the given position. The adapter is responsible
         * for removing the view from its container, although it only must ensure
         * this is done by the time it returns from {@link #finishUpdate(android.view.ViewGroup)}.
         *
         * @param container The containing View from which the page will be removed.
         * @param position  The page position to be removed.
         * @param object    The same object that was returned by
         *                  {@link #instantiateItem(android.view.View, int)}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in the views list, so a later instantiateItem re-adds the same
            // PhotoView.
            container.removeView((View) object);
        }

        /**
         * Return the number of views available.
         */
        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Create the page for the given position.  The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from
         * {@link #finishUpdate(android.view.ViewGroup)}.
         *
         * @param container The containing View in which the page will be shown.
         * @param position  The page position to be instantiated.
         * @return Returns an Object representing the new page.  This does not
         *         need to be a View, but can be some other container of the page.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            // The page key is the view itself, which is why isViewFromObject can compare by
            // identity.
            return views.get(position);
        }

        /**
         * Determines whether a page View is associated with a specific key object
         * as returned by {@link #instantiateItem(android.view.ViewGroup, int)}. This method is
         * required for a PagerAdapter to function properly.
         *
         * @param view   Page View to check for association with <code>object</code>
         * @param object Object to check for association with <code>view</code>
         * @return true if <code>view</code> is associated with the key object <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
