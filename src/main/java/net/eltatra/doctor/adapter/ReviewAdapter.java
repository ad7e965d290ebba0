/*
 * Lists DoctorReview entries, each with its content, author name, author header image, the
 * review's age and a degree icon. Inflated rows are reused through a ReviewViewHolder stored as
 * the row's tag and filled from the review at that position. The degree is truncated to an int and
 * mapped to one of five drawables, with 0 and 1 sharing the first.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.DoctorReview;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.widget.AsyncImageView;

/**
 * 
 * @ClassName: ReviewAdapter
 * @Description: 评论列表
 * 
 */
public class ReviewAdapter extends BaseAdapter {

    private Context context;
    private List<DoctorReview> list;
    /**
     * Overwritten on every getView call with the holder of the row being bound; it has no meaning
     * between calls.
     */
    private ReviewViewHolder viewHolder;
    /**
     * The review last bound by getView; also overwritten on every call.
     */
    private DoctorReview review;

    public ReviewAdapter(Context context, List<DoctorReview> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; the holder is created only here and reused through the
            // tag afterwards.
            convertView = LayoutInflater.from(context).inflate(R.layout.cloud_review_item, null);
            viewHolder = new ReviewViewHolder();
            viewHolder.linearLayout = (RelativeLayout) convertView.findViewById(R.id.review_item_layout);
            viewHolder.review_icon_img = (AsyncImageView) convertView.findViewById(R.id.review_icon_img);
            viewHolder.review_content_tv = (TextView) convertView.findViewById(R.id.review_content_tv);
            viewHolder.review_author_tv = (TextView) convertView.findViewById(R.id.review_author_tv);
            viewHolder.review_time_tv = (TextView) convertView.findViewById(R.id.review_time_tv);
            viewHolder.review_degree_btn = (ImageView) convertView
                    .findViewById(R.id.review_degree);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReviewViewHolder) convertView.getTag();
        }

        review = list.get(position);
        viewHolder.review_content_tv.setText(review.getReviewContent());
        viewHolder.review_author_tv.setText(review.getReviewAuthorName());
        viewHolder.review_time_tv.setText(DateUtils.getPastDate(review.getReviewTime()));
        // AsyncImageView receives the author header path to display.
        viewHolder.review_icon_img.setImagePath(review.getReviewAuthorHeader());

        // The cast truncates, so 3.7 becomes 3 and shows degree_3. A value outside 0 to 5 matches
        // no case and leaves the recycled row's previous background in place.
        switch ((int) review.getReviewDegree().doubleValue()) {
            case 0:
                viewHolder.review_degree_btn.setBackgroundResource(R.drawable.cloud_degree_1);
                break;
            case 1:
                viewHolder.review_degree_btn.setBackgroundResource(R.drawable.cloud_degree_1);
                break;
            case 2:
                viewHolder.review_degree_btn.setBackgroundResource(R.drawable.cloud_degree_2);
                break;
            case 3:
                viewHolder.review_degree_btn.setBackgroundResource(R.drawable.cloud_degree_3);
                break;
            case 4:
                viewHolder.review_degree_btn.setBackgroundResource(R.drawable.cloud_degree_4);
                break;
            case 5:
                viewHolder.review_degree_btn.setBackgroundResource(R.drawable.cloud_degree_5);
                break;
        }

        return convertView;
    }

    class ReviewViewHolder {
        RelativeLayout linearLayout;
        AsyncImageView review_icon_img;
        TextView review_content_tv;
        TextView review_author_tv;
        TextView review_time_tv;
        ImageView review_degree_btn;
    }
}
