/*
 * Lists VideoInfo entries as file rows that show the display name on the first line and the path
 * on the second. The path also picks the row's icon by file extension. The current holder and item
 * are kept in fields that each getView call overwrites, so they reflect only the row most recently
 * bound. The pop-up arrow, tip layout, sign and time views are hidden on every bind.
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
import net.eltatra.doctor.bean.VideoInfo;

public class CloudResourceAdapter extends BaseAdapter {

	private List<VideoInfo> list;
	private Context context;
	private VideoInfo videoInfo;
	private CloudResourceHolder viewHolder;
	
	public CloudResourceAdapter(Context context,List<VideoInfo> list) {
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
		
		// A new row is inflated and its holder stored as the tag; a recycled row reads its holder
		// back from that tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.cloud_resource_item, null);
			viewHolder = new CloudResourceHolder();
			viewHolder.linearLayout = (RelativeLayout) convertView.findViewById(R.id.resource_item_layout);
			viewHolder.icon_img = (ImageView)convertView.findViewById(R.id.resource_icon_img);
			viewHolder.title_tv = (TextView)convertView.findViewById(R.id.resource_title_tv);
			viewHolder.size_tv = (TextView)convertView.findViewById(R.id.resource_size_tv);
			viewHolder.dnum_tv = (TextView)convertView.findViewById(R.id.resource_dnum_tv);
			viewHolder.show_pop = (ImageView) convertView.findViewById(R.id.array_image_icon);
			viewHolder.time_tv = (TextView) convertView.findViewById(R.id.resource_time_tv);
			viewHolder.tipLayout = (LinearLayout) convertView.findViewById(R.id.cloud_tip_layout);
			viewHolder.show_sign = (ImageView) convertView.findViewById(R.id.iv_sign);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (CloudResourceHolder) convertView.getTag();
		}
		
		// The path is shown in the second line's view as well as driving the icon choice below.
		videoInfo = list.get(position);
		viewHolder.title_tv.setText(videoInfo.getDisplayName());
 		viewHolder.size_tv.setText(videoInfo.getPath());
		
		// These views are hidden on every bind so that recycled rows stay hidden.
		viewHolder.show_pop.setVisibility(View.GONE);
		viewHolder.tipLayout.setVisibility(View.GONE);
		viewHolder.show_sign.setVisibility(View.GONE);
		
		// The checks look for the extension anywhere in the upper-cased path, and the first match
		// wins. "clip.mp4.txt" gets the video icon, and "a.Jpg" matches ".JPG".
		if(videoInfo.getPath().toUpperCase().contains(".MP4")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_video_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".PNG") || videoInfo.getPath().toUpperCase().contains(".JPG")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_image_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".TXT")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_txt_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".MP3") || videoInfo.getPath().toUpperCase().contains(".M4A")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_music_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".DOC") || videoInfo.getPath().toUpperCase().contains(".DOCX")){
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_doc_icon);
		}else if(videoInfo.getPath().toUpperCase().contains(".PDF")){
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
			viewHolder.icon_img.setBackgroundResource(R.drawable.cloud_image_icon);
		}
						
		// The time view is hidden on every bind, like the views above, so no row ever shows a
		// time.
		viewHolder.time_tv.setVisibility(View.GONE);
		
		
		return convertView;
	}
	
	/**
	 * Each field is filled once when the row is inflated and read back from the tag when the row
	 * is recycled.
	 */
	class CloudResourceHolder{
		RelativeLayout linearLayout;
		ImageView icon_img;
		TextView title_tv;
		TextView size_tv;
		TextView dnum_tv;
		ImageView show_pop;
		TextView time_tv;
		LinearLayout tipLayout;
		ImageView show_sign;
	}

}
