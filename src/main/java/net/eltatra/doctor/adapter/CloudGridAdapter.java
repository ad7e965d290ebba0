/*
 * Shows a fixed grid of six upload categories, each cell pairing a drawable loaded through the
 * Universal Image Loader with a caption. The drawable and caption arrays are parallel and share
 * one index, so their lengths must stay equal, since getCount counts only the drawables.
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

import net.eltatra.doctor.R;
import net.eltatra.doctor.util2.ImageLoader2;

public class CloudGridAdapter extends BaseAdapter {

	/**
	 * Drawable ids paired by index with the captions in texts; this array's length sets the number
	 * of grid cells.
	 */
	private Integer[] images = { R.drawable.upload_picture_btn_style,
			R.drawable.upload_video_btn_style, R.drawable.upload_music_btn_style,
			R.drawable.upload_content_btn_style,R.drawable.upload_document_btn_style,
			R.drawable.upload_other_btn_style
	};

	private String[] texts = { "图片", "视频", "音乐", "通讯录","文档" ,"其他"};

	private Context context;

	public CloudGridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the boxed position itself, not the drawable or the caption.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemViewHolder holder = null;
		if (convertView == null) {
			holder = new GridItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cloud_gridview_item, null);
		    // The 15-pixel padding is applied only at inflation; recycled cells keep it from then
		    // on.
		    convertView.setTag(holder);
		    convertView.setPadding(15, 15, 15, 15);
		}else{
			holder = (GridItemViewHolder)convertView.getTag();
		}
		// The child views are looked up again on every call, whether or not the cell was recycled.
		holder.imageView = (ImageView)convertView.findViewById(R.id.tab_investment_img);
		ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(images[position]), holder.imageView, ImageLoader2.getDefaultDisplayOptions());
		holder.textView = (TextView)convertView.findViewById(R.id.tab_investment_text);
		holder.textView.setText(texts[position]);
		return convertView;
	}

}
