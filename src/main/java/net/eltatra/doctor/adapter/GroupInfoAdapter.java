package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.widget.AsyncImageView;

/** The members of a group, a bulk message or a discussion room: each a map of "userId", "name", "header", "userType". */
public class GroupInfoAdapter extends BaseAdapter {

	private final Context context;
	private final List<HashMap<String, Object>> members = new ArrayList<HashMap<String, Object>>();

	public GroupInfoAdapter(Context context) {
		this.context = context;
	}

	public void addData(List<HashMap<String, Object>> list) {
		members.clear();
		members.addAll(list);
		notifyDataSetChanged();
	}

	public int getCount() {
		return members.size();
	}

	public Object getItem(int position) {
		return members.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_friends_check, null);
		view.findViewById(R.id.check_state).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.title)).setText(String.valueOf(members.get(position).get("name")));
		((AsyncImageView) view.findViewById(R.id.img_title)).setImagePath((String) members.get(position).get("header"));
		return view;
	}
}
