/*
 * Shows a caller-owned User list in item_friends_check rows, each with the user's real name,
 * "hospital" property and header image. The check box is hidden, so rows only display users for
 * picking.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.widget.AsyncImageView;

/** The older generation's friends (doctors, then the others), each with the head and name to pick it by. */
public class AllUserPickerAdapter extends BaseAdapter {

	private final Context context;
	private final List<User> users;

	public AllUserPickerAdapter(Context context, List<User> users) {
		this.context = context;
		this.users = users;
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int position) {
		return users.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given; otherwise inflates with no parent, so the
		// layout's root parameters are not applied.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_friends_check, null);
		// Hidden on every call, so a row recycled from a checkable list never shows a box.
		view.findViewById(R.id.check_state).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.title)).setText(users.get(position).getRealName());
		((TextView) view.findViewById(R.id.hospital)).setText(users.get(position).getProperties().get("hospital"));
		((AsyncImageView) view.findViewById(R.id.img_title)).setImagePath(users.get(position).getHeader());
		return view;
	}
}
