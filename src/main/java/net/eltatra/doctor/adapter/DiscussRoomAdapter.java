package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.bean.DiscussRoomInfo;
import net.eltatra.doctor.R;
import net.eltatra.doctor.widget.AsyncImageView;

/** The discussion rooms, each shown by its case (the patient's name and the diagnosis) and its latest words. */
public class DiscussRoomAdapter extends BaseAdapter {

	private final Context context;
	private final List<DiscussRoomInfo> rooms = new ArrayList<DiscussRoomInfo>();

	public DiscussRoomAdapter(Context context) {
		this.context = context;
	}

	public void addData(List<DiscussRoomInfo> list) {
		rooms.clear();
		rooms.addAll(list);
		notifyDataSetChanged();
	}

	public int getCount() {
		return rooms.size();
	}

	public Object getItem(int position) {
		return rooms.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_group_list, null);
		DiscussRoomInfo room = rooms.get(position);
		String name = room.getIllcaseSummary() == null ? room.getRoomId() : room.getIllcaseSummary().getUsername() + " " + room.getIllcaseSummary().getDiagnose();
		((TextView) view.findViewById(R.id.tv_group_name)).setText(room.getDiscussContent() == null ? name : name + "\n" + room.getDiscussContent());
		((AsyncImageView) view.findViewById(R.id.iv_group_photo)).setImagePath(room.getIllcaseSummary() == null ? null : room.getIllcaseSummary().getHeaderPath());
		return view;
	}
}
