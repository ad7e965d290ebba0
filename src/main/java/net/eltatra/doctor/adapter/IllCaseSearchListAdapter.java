/*
 * Binds a list of case summaries to search result rows, one row per summary in list order. getView
 * inflates a row once, keeps its child views in a ViewHolder stored as the row's tag, and refills
 * that holder from the summary at the position on every call. Each bind sets the creator's picture
 * through ImageLoader, the name, the formatted creation time, three labelled text fields and a
 * thumbnail of the sample image. The list is kept by reference, so the caller's later changes
 * appear once the list is redrawn.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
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

import net.eltatra.d2p.doctor.beans.IllcaseSummary;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.widget.AsyncImageView;

public class IllCaseSearchListAdapter extends BaseAdapter{
	private Context context;
	private List<IllcaseSummary> list;
	/**
	 * Holds the holder of the row bound last. getView overwrites it on each call before using it,
	 * so it carries nothing between calls.
	 */
	private ViewHolder viewHolder;
	
	public IllCaseSearchListAdapter(Context context,List<IllcaseSummary> list){
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		int count = 0;
		// A null list counts as zero rows, because the NullPointerException from size() is caught.
		try {
			count = list.size();
		} catch (Exception e) {
			
		}
		return count;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.illcase_search_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.asyncImage = (AsyncImageView) convertView.findViewById(R.id.illcase_selection_list_item_header);
			viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.illcase_selection_list_item_name);
			viewHolder.tv_Time = (TextView) convertView.findViewById(R.id.illcase_selection_list_item_time);
			viewHolder.img_illcase_photo = (AsyncImageView) convertView.findViewById(R.id.illcase_selection_list_item_affiximg);
			viewHolder.tv_remark = (TextView) convertView.findViewById(R.id.illcase_selection_list_item_remark);
			viewHolder.tv_diagnose = (TextView) convertView.findViewById(R.id.illcase_selection_list_item_diagnose);
			viewHolder.tv_illprocess = (TextView) convertView.findViewById(R.id.illcase_selection_list_item_illprocess);
			viewHolder.img_next = (ImageView) convertView.findViewById(R.id.next);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		IllcaseSummary caseSummary = list.get(position);
		// The creation time is read as milliseconds by Date and shown down to seconds in the
		// device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sd = sdf.format(new Date(caseSummary.getCreateTime()));//格式化时间
		try {
			// A null or empty header path falls back to the bundled head drawable. Errors from the
			// image loader are printed, and the text fields are still filled.
			if (caseSummary.getHeaderPath() != null && !caseSummary.getHeaderPath().equals("")) {
				ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(caseSummary.getHeaderPath()), viewHolder.asyncImage, ImageLoaderUtils.getDefaultDisplayOptions());
			}else{
				ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), viewHolder.asyncImage, ImageLoaderUtils.getDefaultDisplayOptions());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewHolder.tv_Name.setText(caseSummary.getUsername());
		viewHolder.tv_Time.setText(sd);
		viewHolder.tv_remark.setText("主要症状："+caseSummary.getRemark());
		viewHolder.tv_diagnose.setText("诊         断："+caseSummary.getDiagnose());
		viewHolder.tv_illprocess.setText("发病过程："+caseSummary.getIllprocess());
		// The thumbnail path puts "s_" before the last path segment, so "pics/a.jpg" becomes
		// "pics/s_a.jpg". With no slash, index is -1, and "a.jpg" becomes "s_a.jpg".
		if (!StringUtils.isNullOrBlank(caseSummary.getSampleimage())) {
			String imgPath = caseSummary.getSampleimage();
			int index = imgPath.lastIndexOf("/");
			String endString = "s_"+imgPath.substring(index + 1, imgPath.length());
			String startString = imgPath.substring(0,index+1);
			String allString = startString+endString;
			viewHolder.img_illcase_photo.setImagePath(allString);
		}else{
			// With no sample image, any ImageLoader task pending for this view is cancelled and
			// its picture is cleared, so a reused row does not show another case's thumbnail.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.img_illcase_photo);
			viewHolder.img_illcase_photo.setImageDrawable(null);
		}
		return convertView;
	}
	
	class ViewHolder{
		AsyncImageView asyncImage;
		AsyncImageView img_illcase_photo;
		TextView tv_Name,tv_Time;
		TextView tv_remark,tv_diagnose,tv_illprocess;
		ImageView img_next;
	}

}
