/*
 * Lists cloud resources as clickable rows, choosing a file-type icon from each title, showing a
 * new or hot badge when type is "1", and letting the user like a resource once per row. The
 * constructor precomputes two maps keyed by list index, zanList for liked state and tipList for
 * the badge code, so both reflect the list as it was at construction. getView binds a row and
 * opens FilePageActivity with the resource on a row click. A click on the like image updates
 * zanList, the image and the count text before posting the like through likeResource in the
 * background.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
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

import net.eltatra.d2p.doctor.beans.CloudResource;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.cloud.FilePageActivity;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.LogUtil;

/**
 * 显示数据用适配器（根据传入type类型，显示不同界面）
 * 
 */
public class SearchCloudResourceListAdapter extends BaseAdapter {
	private Context context;
	private List<CloudResource> list;

	/**
	 * Maps list index to liked flag; filled in the constructor and flipped to true by the like
	 * click, never back to false.
	 */
	HashMap<Integer, Boolean> zanList = null;
	/**
	 * Maps list index to badge code: "1" for new, "2" for hot, "3" for any other order type.
	 */
	HashMap<Integer, String> tipList = null;
	/**
	 * Only "1" shows the new and hot badges in getView; any other value hides them.
	 */
	private String type = "1";

	public SearchCloudResourceListAdapter(Context context,
			List<CloudResource> list, String type) {
		this.context = context;
		this.list = list;
		this.type = type;
		countSize = list.size();
		zanList = new HashMap<Integer, Boolean>();
		tipList = new HashMap<Integer, String>();
		for (int i = 0; i < list.size(); i++) {
			// A liked value containing "0" anywhere counts as not liked, e.g. "0" gives false and
			// "1" gives true; getLiked must not return null here.
			if (list.get(i).getLiked().contains("0")) {
				zanList.put(i, false);
			} else {
				zanList.put(i, true);
			}
			if ("new".equals(list.get(i).getOrderType())) {
				tipList.put(i, "1");
			} else if ("hot".equals(list.get(i).getOrderType())) {
				tipList.put(i, "2");

			} else {
				tipList.put(i, "3");

			}

		}

	}

	public int getCount() {

		// Any exception from size(), such as one from a null list, is swallowed and the count is
		// reported as 0.
		int size = 0;
		try {
			size = list.size();
		} catch (Exception e) {

		}

		return size;

	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cloud_resource_item, null);
			viewHolder = new ViewHolder();
			viewHolder.linearLayout = (RelativeLayout) convertView
					.findViewById(R.id.resource_item_layout);
			viewHolder.icon_img = (ImageView) convertView
					.findViewById(R.id.resource_icon_img);
			viewHolder.time_tv = (TextView) convertView
					.findViewById(R.id.resource_time_tv);
			viewHolder.title_tv = (TextView) convertView
					.findViewById(R.id.resource_title_tv);
			viewHolder.size_tv = (TextView) convertView
					.findViewById(R.id.resource_size_tv);
			viewHolder.dnum_tv = (TextView) convertView
					.findViewById(R.id.resource_dnum_tv);
			viewHolder.array_img = (ImageView) convertView
					.findViewById(R.id.array_image_icon);
			viewHolder.show_sign = (ImageView) convertView
					.findViewById(R.id.iv_sign);
			viewHolder.tipLayout = (LinearLayout) convertView
					.findViewById(R.id.cloud_tip_layout);
			viewHolder.tipImage = (ImageView) convertView
					.findViewById(R.id.cloud_tip_image);
			viewHolder.tipText = (TextView) convertView
					.findViewById(R.id.cloud_tip_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each view that the branches below may change is set on every bind, because convertView
		// may come from another position.
		viewHolder.array_img.setVisibility(View.GONE);
		viewHolder.time_tv.setText(DateUtils.getPastDate(list.get(position)
				.getResourceUploadTime()));
		viewHolder.title_tv.setText(list.get(position).getResourceTitle());
		viewHolder.size_tv.setText(list.get(position).getResourceAuthorName());
		viewHolder.dnum_tv.setText("下载量：" + list.get(position).getResourceDownloadTime());
		viewHolder.tipText.setText(list.get(position).getResourceLike());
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
		// The icon is picked by the first extension found anywhere in the upper-cased title, in
		// this order, so "clip.mp4.zip" gets the video icon; a title matching none falls back to
		// the image icon.
		if (list.get(position).getResourceTitle().toUpperCase().contains(".MP4")) {
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_video_icon);
		} else if (list.get(position).getResourceTitle().toUpperCase().contains(".PNG") || list.get(position).getResourceTitle().toUpperCase().contains(".JPG")) {
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_image_icon);
		} else if (list.get(position).getResourceTitle().toUpperCase().contains(".TXT")) {
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_txt_icon);
		} else if (list.get(position).getResourceTitle().toUpperCase().contains(".MP3") || list.get(position).getResourceTitle().toUpperCase().contains(".M4A")) {
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_music_icon);
		} else if (list.get(position).getResourceTitle().toUpperCase().contains(".DOC") || list.get(position).getResourceTitle().toUpperCase().contains(".DOCX")) {
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_doc_icon);
		} else if (list.get(position).getResourceTitle().toUpperCase().contains(".PDF")) {
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_pdf_icon);
		} else if (list.get(position).getResourceTitle().toUpperCase().contains(".WPS")) {
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_wps_icon);
		} else if (list.get(position).getResourceTitle().toUpperCase().contains(".ZIP")) {
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_zip_icon);
		} else if (list.get(position).getResourceTitle().toUpperCase().contains(".HTML")) {
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_html_icon);
		} else if (list.get(position).getResourceTitle().toUpperCase().contains(".GIF")) {
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_gif_icon);
		} else {
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_image_icon);
		}
		// A new listener is set on each bind so the captured position matches the row currently
		// shown.
		viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("resource", (Serializable) (list.get(position)));
				intent.setClass(context, FilePageActivity.class);
				context.startActivity(intent);
			}
		});

		// If zanList has no entry for this position, get returns null, unboxing throws, the
		// exception is swallowed, and the image keeps whatever background it had.
		try {
			if (!zanList.get(position)) {
				viewHolder.tipImage
						.setBackgroundResource(R.drawable.cloud_tip_no);
			} else {
				viewHolder.tipImage
						.setBackgroundResource(R.drawable.cloud_tip_ok);
			}
		} catch (Exception e) {
		}
		final View view = viewHolder.tipImage;
		final TextView textview = viewHolder.tipText;
		viewHolder.tipImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an unliked row reacts; once its flag is true further clicks do nothing, so
				// each position posts at most one like per adapter instance.
				if (!zanList.get(position)) {
					view.setBackgroundResource(R.drawable.cloud_tip_ok);
					zanList.put(position, true);
					likeResource(
							"http://203.0.113.10:8680/DoctorAPI/api/storage/likeResource",
							list.get(position).getResourceGuid());
					// The shown count is the stored like count plus one, e.g. "12" becomes 13; the
					// resource's own value is not changed, and it must parse as an int.
					textview.setText((Integer.parseInt(list.get(position)
							.getResourceLike()) + 1) + "");
				}

			}
		});

		return convertView;
	}

	class ViewHolder {
		RelativeLayout linearLayout;
		ImageView icon_img;
		TextView title_tv;
		TextView size_tv;
		ImageView array_img;
		TextView time_tv;
		TextView dnum_tv;
		ImageView show_sign;
		LinearLayout tipLayout;
		ImageView tipImage;
		TextView tipText;

	}

	/**
	 * 提交点赞请求
	 * 
	 * @param resourceGuid
	 */
	private void likeResource(final String path,
			final String resourceGuid) {
		// The request is posted once, to path. The response is logged on the UI thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The body carries the current user's number as dpnumber and the resource id,
				// encoded as UTF-8; this runs off the UI thread.
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("dpnumber", AppUtils.getInstance()
						.getCurrentUser());
				parameters.put("resourceGuid", resourceGuid);
				return HttpUtils.doPost(path, parameters, "utf-8");
			}

			@Override
			protected void onPostExecute(String result) {
				LogUtil.e("==========", "==========" + result);
			}
		}.execute();
	}

	/**
	 * Set to the list size at construction and otherwise changed only through setCountSize; the
	 * adapter itself never reads it.
	 */
	public int countSize = 0;

	public int getCountSize() {
		return countSize;
	}

	public void setCountSize(int countSize) {
		this.countSize = countSize;
	}

}
