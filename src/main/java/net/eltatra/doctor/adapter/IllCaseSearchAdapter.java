/*
 * Builds rows for a case search list. Each row shows the patient's avatar, name and creation time,
 * three labeled text fields, and an optional thumbnail of the sample image. Avatars load through
 * Universal Image Loader with ImageLoader2's default display options and fall back to the head
 * drawable when no header path is set. The sample image path is rewritten to a thumbnail file name
 * before the async view loads it. Rows are reused through a holder in the view tag, and each bind
 * rewrites the text and image views.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.IllCaseSummary;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.widget.AsyncImageView;

public class IllCaseSearchAdapter extends BaseAdapter {
    private Context context;
    private List<IllCaseSummary> list;

    class IllCaseViewHolder {
        AsyncImageView asyncImage;
        AsyncImageView img_illcase_photo;
        ImageView img_next;
        TextView tv_Name;
        TextView tv_Time;
        TextView tv_diagnose;
        TextView tv_illprocess;
        TextView tv_remark;

        IllCaseViewHolder() {
        }
    }

    public IllCaseSearchAdapter(Context context, List<IllCaseSummary> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Any exception from size, such as one from a null list, is reported as zero rows.
     */
    public int getCount() {
        try {
            return this.list.size();
        } catch (Exception e) {
            return 0;
        }
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        IllCaseViewHolder mViewHolder;
        if (convertView == null) {
            // Inflated with no parent, so the root layout params from the XML are not applied.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.illcase_search_list_item, null);
            mViewHolder = new IllCaseViewHolder();
            mViewHolder.asyncImage = (AsyncImageView) convertView.findViewById(R.id.illcase_selection_list_item_header);
            mViewHolder.tv_Name = (TextView) convertView.findViewById(R.id.illcase_selection_list_item_name);
            mViewHolder.tv_Time = (TextView) convertView.findViewById(R.id.illcase_selection_list_item_time);
            mViewHolder.img_illcase_photo = (AsyncImageView) convertView.findViewById(R.id.illcase_selection_list_item_affiximg);
            mViewHolder.tv_remark = (TextView) convertView.findViewById(R.id.illcase_selection_list_item_remark);
            mViewHolder.tv_diagnose = (TextView) convertView.findViewById(R.id.illcase_selection_list_item_diagnose);
            mViewHolder.tv_illprocess = (TextView) convertView.findViewById(R.id.illcase_selection_list_item_illprocess);
            mViewHolder.img_next = (ImageView) convertView.findViewById(R.id.next);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (IllCaseViewHolder) convertView.getTag();
        }
        IllCaseSummary summary = this.list.get(position);
        Log.e("position", "position" + position);
        // The create time is read as epoch milliseconds and formatted in the device's default time
        // zone. For example, 0 is 1970-01-01 00:00:00 in UTC, shifted by the local offset.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(summary.getCreateTime()));
        // Exceptions from resolving or showing the avatar are logged so the rest of the row still
        // binds.
        try {
            if (summary.getHeaderPath() == null || summary.getHeaderPath().equals("")) {
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.head), mViewHolder.asyncImage, ImageLoader2.getDefaultDisplayOptions());
            } else {
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(summary.getHeaderPath()), mViewHolder.asyncImage, ImageLoader2.getDefaultDisplayOptions());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mViewHolder.tv_Name.setText(summary.getUsername());
        mViewHolder.tv_Time.setText(date);
        // Each field follows a fixed label, and a null field shows as the text "null" after it.
        mViewHolder.tv_remark.setText("主要症状：" + summary.getRemark());
        mViewHolder.tv_diagnose.setText("诊         断：" + summary.getDiagnose());
        mViewHolder.tv_illprocess.setText("发病过程：" + summary.getIllprocess());
        // When there is no sample image, the photo view is cleared so a recycled row does not keep
        // its previous image.
        if (StringUtils.isNullOrBlank(summary.getSampleimage())) {
            // The pending load is cancelled first so a late download for the row's previous item
            // cannot land after the image is cleared.
            ImageLoader.getInstance().cancelDisplayTask(mViewHolder.img_illcase_photo);
            mViewHolder.img_illcase_photo.setImageDrawable(null);
        } else {
            String str = summary.getSampleimage();
            // Inserts s_ after the last slash to build the thumbnail name. For example, a/b/c.jpg
            // becomes a/b/s_c.jpg. With no slash, lastIndexOf returns -1, so c.jpg becomes
            // s_c.jpg.
            int i = str.lastIndexOf("/");
            str = str.substring(0, i + 1) + ("s_" + str.substring(i + 1, str.length()));
            // The placeholder drawable shows until the async view finishes loading the thumbnail
            // path.
            mViewHolder.img_illcase_photo.setImageResource(R.drawable.demoimg2);
            if (!TextUtils.isEmpty(str)) {
                mViewHolder.img_illcase_photo.setImagePath(str);
                Log.e("position", "str....." + str);
            }
        }
        return convertView;
    }
}
