/*
 * Shows VideoInfo entries as rows with a display name, the path, and an icon chosen by a file
 * extension found in the path. The caller's list is held by reference and read on each getCount
 * and getView, so changes to it appear once the view redraws. Rows are recycled through a
 * ViewHolder stored as the view's tag.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.entity.VideoInfo;

public class VideoInfoListAdapter extends BaseAdapter {
	private Context context;
	private List<VideoInfo> list;
	private VideoInfo videoInfo;
	/**
	 * videoInfo and viewHolder are overwritten on each getView call, so they only describe the row
	 * bound most recently.
	 */
	private ViewHolder viewHolder;

	public VideoInfoListAdapter(Context context, List<VideoInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must be non-null, since size() is called on it
		// directly.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.cloud_resource_item, null);
			viewHolder = new ViewHolder();
			viewHolder.linearLayout = (RelativeLayout) convertView.findViewById(R.id.resource_item_layout);
			viewHolder.icon_img = (ImageView) convertView.findViewById(R.id.resource_icon_img);
			viewHolder.title_tv = (TextView) convertView.findViewById(R.id.resource_title_tv);
			viewHolder.size_tv = (TextView) convertView.findViewById(R.id.resource_size_tv);
			viewHolder.dnum_tv = (TextView) convertView.findViewById(R.id.resource_dnum_tv);
			viewHolder.show_pop = (ImageView) convertView.findViewById(R.id.array_image_icon);
			viewHolder.time_tv = (TextView) convertView.findViewById(R.id.resource_time_tv);
			viewHolder.tipLayout = (LinearLayout) convertView.findViewById(R.id.cloud_tip_layout);
			viewHolder.show_sign = (ImageView) convertView.findViewById(R.id.iv_sign);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		videoInfo = list.get(position);

		viewHolder.title_tv.setText(videoInfo.getDisplayName());
		// The path is shown in the view named size_tv.
		viewHolder.size_tv.setText(videoInfo.getPath());
		// The pop icon, tip layout and sign are hidden on every bind, as is time_tv below, so
		// recycled rows never show them.
		viewHolder.show_pop.setVisibility(View.GONE);
		viewHolder.tipLayout.setVisibility(View.GONE);
		viewHolder.show_sign.setVisibility(View.GONE);
		// Each test runs contains on the upper-cased path, so a match anywhere in the path counts
		// and the first matching branch wins. For example, "a.mp4.txt" gets the video icon.
		// getPath() must be non-null.
		if(videoInfo.getPath().toUpperCase().contains(".MP4")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_video_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".PNG")||videoInfo.getPath().toUpperCase().contains(".JPG")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_image_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".TXT")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_txt_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".MP3")|| videoInfo.getPath().toUpperCase().contains(".M4A")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_music_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".DOC") || videoInfo.getPath().toUpperCase().contains(".DOCX")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_doc_icon);
		} else if(videoInfo.getPath().toUpperCase().contains(".PDF")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_pdf_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".WPS")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_wps_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".ZIP")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_zip_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".HTML")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_html_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".GIF")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_gif_icon);
		}else{
			// Any path with none of the listed extensions gets the image icon.
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_image_icon);
		}
		viewHolder.time_tv.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Row views found once per inflated row; linearLayout is typed as a RelativeLayout.
	 */
	class ViewHolder {
		RelativeLayout linearLayout;
		ImageView icon_img;
		TextView title_tv;
		TextView size_tv;
		TextView dnum_tv;
		ImageView show_pop;
		ImageView show_sign;
		TextView time_tv;
		LinearLayout tipLayout;
	}

}
