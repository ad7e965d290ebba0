/*
 * Lists CloudResource items with upload age, title, author name, download count, like count, an
 * optional new/hot badge and an icon chosen from the title's extension. Tapping a row opens
 * FilePageActivity with the resource passed as a Serializable extra. Like state and badge kind are
 * computed once per index in the constructor, stored in zanList and tipList, and read by getView
 * by position. Tapping the like image on a row not yet liked marks it liked locally, shows the
 * stored like count plus one, and posts the like through likeResource on an AsyncTask. countSize
 * starts as the list size and is otherwise changed only through setCountSize.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.cloud.FilePageActivity;
import net.eltatra.doctor.bean.CloudResource;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;

/**
 * 
 * @ClassName: ResourceAdapter
 * @Description: 医云中资源列表
 * 
 */
public class ResourceAdapter extends BaseAdapter {

    private Context context;
    private List<CloudResource> list;
    /**
     * Index to liked flag for the current user, filled in the constructor and set to true when a
     * like is tapped.
     */
    HashMap<Integer, Boolean> zanList = null;
    /**
     * Index to badge kind: "1" new, "2" hot, "3" none; consulted only when type is "1".
     */
    HashMap<Integer, String> tipList = null;
    /**
     * Only type "1" shows new/hot badges; every other type hides them.
     */
    private String type = "1";
    public int countSize = 0;

    public ResourceAdapter(Context context, List<CloudResource> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;

        countSize = list.size();

        zanList = new HashMap<Integer, Boolean>();
        tipList = new HashMap<Integer, String>();
        for (int i = 0; i < list.size(); i++) {
            // Any "0" in the liked string counts as not liked; "0" and "10" give false, "1" gives
            // true.
            if (list.get(i).getLiked().contains("0")) {
                zanList.put(i, false);
            } else {
                zanList.put(i, true);
            }

            // 判断new、hot
            if ("new".equals(list.get(i).getOrderType())) {
                tipList.put(i, "1");
            } else if ("hot".equals(list.get(i).getOrderType())) {
                tipList.put(i, "2");
            } else {
                tipList.put(i, "3");
            }
        }
    }

    /**
     * Sends the like for one resource on a background thread. resourceGuid is the resource GUID. The
     * parameters are posted once to path, and that response is logged.
     */
    private void likeResource(final String path, final String resourceGuid) {
        // The request runs off the UI thread; the result is only logged, and the row was already
        // updated by the click handler before it runs.
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                Map<String, String> map = new HashMap<String, String>();
                // Posts the current user from PrefsHelper as dpnumber, together with the resource
                // GUID.
                map.put("dpnumber", PrefsHelper.getInstance().getCurrentUser());
                map.put("resourceGuid", resourceGuid);
                return HttpUtil.doPost(path, map);
            }

            protected void onPostExecute(String result) {
                LogUtils.e("==========", "==========" + result);
            }
        }.execute();
    }

    @Override
    public int getCount() {
        int size = 0;

        // Any exception while reading the size makes the adapter report 0 rows.
        try {
            size = list.size();
        } catch (Exception ex) {

        }

        return size;
    }

    public int getCountSize() {
        return countSize;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ResourceViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.cloud_resource_item, null);
            viewHolder = new ResourceViewHolder();
            viewHolder.linearLayout = (RelativeLayout) convertView.findViewById(R.id.resource_item_layout);
            viewHolder.icon_img = (ImageView) convertView.findViewById(R.id.resource_icon_img);
            viewHolder.time_tv = (TextView) convertView.findViewById(R.id.resource_time_tv);
            viewHolder.title_tv = (TextView) convertView
                    .findViewById(R.id.resource_title_tv);
            viewHolder.size_tv = (TextView) convertView.findViewById(R.id.resource_size_tv);
            viewHolder.dnum_tv = (TextView) convertView.findViewById(R.id.resource_dnum_tv);
            viewHolder.array_img = (ImageView) convertView.findViewById(R.id.array_image_icon);
            viewHolder.show_sign = (ImageView) convertView.findViewById(R.id.iv_sign);
            viewHolder.tipLayout = (LinearLayout) convertView.findViewById(R.id.cloud_tip_layout);
            viewHolder.tipImage = (ImageView) convertView.findViewById(R.id.cloud_tip_image);
            viewHolder.tipText = (TextView) convertView.findViewById(R.id.cloud_tip_text);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ResourceViewHolder) convertView.getTag();
        }

        // The arrow image is hidden on every row.
        viewHolder.array_img.setVisibility(View.GONE);
        viewHolder.time_tv.setText(DateUtils.getPastDate(list.get(position).getResourceUploadTime()));
        viewHolder.title_tv.setText(list.get(position).getResourceTitle());
        viewHolder.size_tv.setText(list.get(position).getResourceAuthorName());
        viewHolder.dnum_tv.setText("下载量："
                + list.get(position).getResourceDownloadTime());
        // Shows the like count as stored in the item; the click handler later parses this same
        // text source as an int.
        viewHolder.tipText.setText(list.get(position).getResourceLike());
        // Badge visibility is set in every branch because rows are recycled.
        if (type.equals("1")) {
            if ("1".equals(tipList.get(position))) {
                viewHolder.show_sign.setVisibility(View.VISIBLE);
                viewHolder.show_sign.setBackgroundResource(R.drawable.cloud_new);
            } else if ("2".equals(tipList.get(position))) {
                viewHolder.show_sign.setVisibility(View.VISIBLE);
                viewHolder.show_sign.setBackgroundResource(R.drawable.cloud_hot);
            } else {
                viewHolder.show_sign.setVisibility(View.GONE);
            }
        } else {
            viewHolder.show_sign.setVisibility(View.GONE);
        }

        // Matching is a substring test on the upper-cased title, checked top to bottom with the
        // first match winning. For example, "a.mp4.txt" gets the video icon, "x.docx" is caught by
        // the ".DOC" test, and unmatched titles get the image icon.
        if (list.get(position).getResourceTitle().toUpperCase().contains(".MP4")) {
            viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_video_icon);
        } else if (list.get(position).getResourceTitle().toUpperCase()
                .contains(".PNG") || list.get(position).getResourceTitle().toUpperCase().contains(".JPG")) {
            viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_image_icon);
        } else if (list.get(position).getResourceTitle().toUpperCase()
                .contains(".TXT")) {
            viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_txt_icon);
        } else if (list.get(position).getResourceTitle().toUpperCase()
                .contains(".MP3") || list.get(position).getResourceTitle().toUpperCase()
                .contains(".M4A")) {
            viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_music_icon);
        } else if (list.get(position).getResourceTitle().toUpperCase()
                .contains(".DOC") || list.get(position).getResourceTitle().toUpperCase()
                .contains(".DOCX")) {
            viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_doc_icon);
        } else if (list.get(position).getResourceTitle().toUpperCase()
                .contains(".PDF")) {
            viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_pdf_icon);
        } else if (list.get(position).getResourceTitle().toUpperCase()
                .contains(".WPS")) {
            viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_wps_icon);
        } else if (list.get(position).getResourceTitle().toUpperCase()
                .contains(".ZIP")) {
            viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_zip_icon);
        } else if (list.get(position).getResourceTitle().toUpperCase()
                .contains(".HTML")) {
            viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_html_icon);
        } else if (list.get(position).getResourceTitle().toUpperCase()
                .contains(".GIF")) {
            viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_gif_icon);
        } else {
            viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_image_icon);
        }

        // Reassigned on every bind so a recycled row opens the resource at its current position.
        viewHolder.linearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The extra is added through a Serializable cast, so the CloudResource object must
                // be Serializable at runtime.
                intent.putExtra("resource", (Serializable) list.get(position));
                intent.setClass(context, FilePageActivity.class);
                context.startActivity(intent);
            }
        });

        // If zanList has no entry for this position, unboxing the null throws, the exception is
        // swallowed, and the image keeps its previous background.
        try {
            if (!zanList.get(position)) {
                viewHolder.tipImage.setBackgroundResource(R.drawable.cloud_tip_no);
            } else {
                viewHolder.tipImage.setBackgroundResource(R.drawable.cloud_tip_ok);
            }
        } catch (Exception ex) {

        }

        // Final copies let the click listener update the views of the row bound when it was set.
        final ImageView tipView = viewHolder.tipImage;
        final TextView tipTextView = viewHolder.tipText;
        viewHolder.tipImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the cached flag when present, otherwise recomputes it from getLiked. The
                // like proceeds only when not yet liked, so repeated taps send one request per
                // row.
                if (!(zanList.containsKey(position) ? zanList.get(position) : !list.get(position).getLiked().contains("0"))) {
                    tipView.setBackgroundResource(R.drawable.cloud_tip_ok);
                    zanList.put(position, true);
                    // The local state changes first; the request's outcome never changes what the
                    // row shows.
                    likeResource(
                            "http://203.0.113.10:18680/DoctorAPI/api/storage/likeResource",
                            list.get(position).getResourceGuid());
                    // The count shown is the stored value plus one, for example "12" becomes "13";
                    // a non-numeric like count makes parseInt throw.
                    tipTextView
                            .setText(""
                                    + (Integer.parseInt(list.get(position)
                                            .getResourceLike()) + 1));
                }
            }
        });

        return convertView;
    }

    public void setCountSize(int countSize) {
        this.countSize = countSize;
    }

    /**
     * Holds the row's child views, found once per inflated row and reused through the view tag.
     */
    class ResourceViewHolder {
        RelativeLayout linearLayout;
        ImageView icon_img;
        TextView time_tv;
        TextView title_tv;
        TextView size_tv;
        TextView dnum_tv;
        ImageView array_img;
        ImageView show_sign;
        LinearLayout tipLayout;
        ImageView tipImage;
        TextView tipText;
    }
}
