/*
 * Full-screen browser for case images: a swipeable pager of zoomable photo views, with date,
 * description and category lines for the image on screen. onCreate reads the image list and the
 * tapped image's path from the launching intent, installs the adapter, jumps to the page whose
 * path matches, and fills the text lines. After that, every page change refills the lines through
 * intiDataByPosition. The adapter loads each bitmap asynchronously, decoded to the screen size.
 */
package net.eltatra.doctor.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.widget.ninegrid.ImageInfo;

public class ViewPagerActivity extends BaseActivity {

    private HackyViewPager mViewPager;

    private List<ImageInfo> imgList = null;
    /**
     * Path of the image to show first, compared with each ImageInfo's getImgPath.
     */
    private String selectImageSrc;

    private TextView tv_date;
    private TextView tv_remark;
    private TextView tv_type;

    private String illCaseType;
    private String illCaseRemark;
    /**
     * Zero means no date, and only the label is shown.
     */
    private long illCaseDate;

    /**
     * Reads the date, remark and category for the position and writes three labelled lines, each
     * label tinted grey over its first two characters. It expects onCreate to have set the
     * TextViews and imgList. A ParseException while formatting the date is printed and the date
     * line keeps its previous text, but the remark and type lines are still written.
     */
    private void intiDataByPosition(int position){
        try {
            illCaseDate = imgList.get(position).getCreateDate();
            illCaseRemark = imgList.get(position).getRemark();
            illCaseType = imgList.get(position).getCategory();

            // For example, an image with no creation date shows only the date label.
            if(illCaseDate == 0) {
                SpannableStringBuilder spannableString = new SpannableStringBuilder("日期：");
                spannableString.setSpan(
                        new ForegroundColorSpan(Color.argb(255,102,102,102)),
                        0, 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_date.setText(spannableString);
            } else {
                // The pattern places the year, month and day each before its unit character.
                SpannableStringBuilder spannableString = new SpannableStringBuilder("日期："+ DateUtils.longToString(illCaseDate, "yyyy年MM月dd日"));
                spannableString.setSpan(
                        new ForegroundColorSpan(Color.argb(255,102,102,102)),
                        0, 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_date.setText(spannableString);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SpannableStringBuilder remarkText = new SpannableStringBuilder("描述："+ StringUtils.NullToString(illCaseRemark));
        // Same grey span over the first two label characters as the date line.
        remarkText.setSpan(
                new ForegroundColorSpan(Color.argb(255,102,102,102)),
                0, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_remark.setText(remarkText);

        SpannableStringBuilder typeText = new SpannableStringBuilder("分类 ："+ StringUtils.NullToString(illCaseType));
        typeText.setSpan(
                new ForegroundColorSpan(Color.argb(255,102,102,102)),
                0, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_type.setText(typeText);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);

        tv_date=(TextView)findViewById(R.id.illcase_date);
        tv_remark = (TextView)findViewById(R.id.illcase_remark);
        tv_type=(TextView)findViewById(R.id.illcase_type);

        selectImageSrc = getIntent().getStringExtra("imageSrc");
        // The images extra must hold an ArrayList of ImageInfo. A missing extra gives null, and
        // the pager is then left without an adapter.
        imgList = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("images");

        mViewPager = (HackyViewPager) findViewById(R.id.hackyviewpager);

        // Registered before the adapter so the listener is in place when setCurrentItem runs
        // below.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {

                intiDataByPosition(position);
            }

        });
        if (imgList != null) {
            try{
                mViewPager.setAdapter(new ImagePagerAdapter(imgList));
                // Without a selected path the pager starts at the first image, and the text lines
                // stay empty until the user swipes.
                if(selectImageSrc != null){
                    int size = imgList.size();
                    // The loop does not stop at a match, so if several images share the path, the
                    // last one wins.
                    for(int i = 0; i < size; i++){
                        if(selectImageSrc.equals(imgList.get(i).getImgPath())){
                            mViewPager.setCurrentItem(i);

                            // Needed for index 0: setCurrentItem(0) is not a page change, so
                            // onPageSelected would not fill the lines. For other indexes the
                            // listener also runs, filling the lines twice with the same data.
                            intiDataByPosition(i);
                        }

                    }
                }
            }catch(ClassCastException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates one PhotoView per page and loads its bitmap decoded to fit the screen. A page is
     * removed from the container when the pager destroys it.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private List<ImageInfo> imgList = null;
        final LoadingDialog dialog = new LoadingDialog(ViewPagerActivity.this, "图片正在加载中...");

        public ImagePagerAdapter(List<ImageInfo> imgList) {
            this.imgList = imgList;
            // The screen size is read once here and sets the target decode size for every page.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The page object is the view itself, as returned by instantiateItem and matched in
            // isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imgList.size();
        }

        private int width;
        private int height;

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final PhotoView photoView = new PhotoView(ViewPagerActivity.this);
            // loadImage delivers a bitmap instead of binding it to a view, so the completion
            // callback sets it on this page's PhotoView. A failed or cancelled load leaves the
            // page blank.
            ImageLoader.getInstance().loadImage(ImageLoader2.getAcceptableUri(imgList.get(position).getImgPath()), new ImageSize(width, height), ImageLoader2.getDefaultDisplayOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    photoView.setImageBitmap(loadedImage);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            // Added at once, so the page exists while its bitmap is still loading.
            container.addView(photoView);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public List<ImageInfo> getImgList() {
        return imgList;
    }

    /**
     * Replaces only the activity's list. An adapter already created keeps the list it was given.
     */
    public void setImgList(List<ImageInfo> imgList) {
        this.imgList = imgList;
    }
}
