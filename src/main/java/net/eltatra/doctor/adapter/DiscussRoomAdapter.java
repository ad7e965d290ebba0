/*
 * addData replaces the whole list with the caller's list and refreshes. Each row shows the case
 * summary's username, or the room id when there is no summary. It loads the summary's header
 * picture, or clears the image when there is none.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.bean.DiscussRoomInfo;
import net.eltatra.doctor.bean.IllCaseSummary;
import net.eltatra.doctor.widget.AsyncImageView;

/**
 * Lists consultation (discussion) rooms: the patient of the room's case and his picture, or the room id when
 * the room has no case.
 */
public class DiscussRoomAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 before addData; after that the adapter holds the caller's
	 * list itself.
	 */
	private List<DiscussRoomInfo> rooms = new ArrayList<DiscussRoomInfo>();
	private LayoutInflater mInflater;

	public DiscussRoomAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void addData(List<DiscussRoomInfo> rooms) {
		this.rooms = rooms;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mInflater.inflate(R.layout.item_group_list, null);
		IllCaseSummary summary = rooms.get(position).getIllcaseSummary();
		((TextView) view.findViewById(R.id.tv_group_name)).setText(summary != null ? summary.getUsername() : rooms.get(position).getRoomId());
		AsyncImageView photo = (AsyncImageView) view.findViewById(R.id.iv_group_photo);
		if (summary != null && summary.getHeaderPath() != null) {
			photo.setImagePath(summary.getHeaderPath());
		} else {
			// A recycled row may still have a load in flight for another room; cancelling it stops
			// that picture from appearing after the clear.
			ImageLoader.getInstance().cancelDisplayTask(photo);
			photo.setImageDrawable(null);
		}
		return view;
	}
}
