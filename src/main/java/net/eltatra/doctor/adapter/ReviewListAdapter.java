/*
 * Binds a list of Review objects to rows of the cloud_review_item layout for an Android list view.
 * getView inflates a row only when no recycled view is given, caching its child views in a
 * ViewHolder stored as the view's tag. It then fills the content, author, relative time, author
 * picture and a rating image from the review at that position. The viewHolder and review fields
 * are overwritten on every getView call, so they hold only the most recent row's state.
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

import net.eltatra.d2p.doctor.beans.Review;
import net.eltatra.doctor.R;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.widget.AsyncImageView;

public class ReviewListAdapter extends BaseAdapter {
	/**
	 * Shared across calls; it is set either to a new holder or to the recycled view's tag before
	 * any of its fields are read.
	 */
	private ViewHolder viewHolder;
	private Context context;
	private List<Review> list;
	private Review review;

	public ReviewListAdapter(Context context, List<Review> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cloud_review_item, null);
			viewHolder = new ViewHolder();
			viewHolder.linearLayout = (RelativeLayout) convertView
					.findViewById(R.id.review_item_layout);
			viewHolder.review_icon_img = (AsyncImageView) convertView
					.findViewById(R.id.review_icon_img);
			viewHolder.review_content_tv = (TextView) convertView
					.findViewById(R.id.review_content_tv);
			viewHolder.review_author_tv = (TextView) convertView
					.findViewById(R.id.review_author_tv);
			viewHolder.review_time_tv = (TextView) convertView
					.findViewById(R.id.review_time_tv);
			viewHolder.review_degree_btn = (ImageView) convertView
					.findViewById(R.id.review_degree);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The review is read fresh for each bind, because convertView may have shown a different
		// position before.
		review = list.get(position);
		viewHolder.review_content_tv.setText(review.getReviewContent());
		viewHolder.review_author_tv.setText(review.getReviewAuthorName());
		viewHolder.review_time_tv.setText(DateUtils.getPastDate(review
				.getReviewTime()));
		viewHolder.review_icon_img.setImagePath(review.getReviewAuthorHeader());
		double degree = review.getReviewDegree();
		// The rating is truncated toward zero before matching, e.g. 4.7 becomes 4 and shows
		// cloud_degree_4; 0 and 1 both show cloud_degree_1, and values outside 0 to 5 match no
		// case and set no background here.
		switch ((int) degree) {
		case 0:
			viewHolder.review_degree_btn
					.setBackgroundResource(R.drawable.cloud_degree_1);
			break;
		case 1:
			viewHolder.review_degree_btn
					.setBackgroundResource(R.drawable.cloud_degree_1);
			break;
		case 2:
			viewHolder.review_degree_btn
					.setBackgroundResource(R.drawable.cloud_degree_2);
			break;
		case 3:
			viewHolder.review_degree_btn
					.setBackgroundResource(R.drawable.cloud_degree_3);
			break;
		case 4:
			viewHolder.review_degree_btn
					.setBackgroundResource(R.drawable.cloud_degree_4);
			break;
		case 5:
			viewHolder.review_degree_btn
					.setBackgroundResource(R.drawable.cloud_degree_5);
			break;
		}
		return convertView;
	}

	class ViewHolder {
		RelativeLayout linearLayout;
		AsyncImageView review_icon_img;
		TextView review_content_tv;
		TextView review_author_tv;
		TextView review_time_tv;
		ImageView review_degree_btn;
	}
}
