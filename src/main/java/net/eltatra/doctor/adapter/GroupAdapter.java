/*
 * Rows come from a caller-owned SortFriends list. Each row shows a letter header, the real name,
 * the header image and a check box. A row's letter is visible only on the first row with that
 * uppercase initial, so headers group rows when the list is ordered by letter. Check states live
 * in the static isSelected map, which getView reads; other code changes them through
 * getIsSelected.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.R;
import net.eltatra.doctor.entity.SortFriends;
import net.eltatra.doctor.widget.AsyncImageView;

/**
 * The older generation's checkable friend list with letter headers, for picking the members of a group or a bulk
 * message. As in FriendCheckAdapter, the checks are kept by position in a static map.
 */
public class GroupAdapter extends BaseAdapter {

	private static HashMap<Integer, Boolean> isSelected;
	private final Context context;
	private final List<SortFriends> friends;

	public static class ViewHolder {
		public TextView name, letter;
		public AsyncImageView head;
		public CheckBox checkeState;
	}

	public GroupAdapter(Context context, List<SortFriends> friends) {
		this.context = context;
		this.friends = friends;
		// Each new adapter replaces the static map and unchecks every position that exists now.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < friends.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public int getCount() {
		return friends.size();
	}

	public Object getItem(int position) {
		return friends.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** The first row whose letter is the given one, or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < friends.size(); i++) {
			// Compares the uppercase first character's code with section, so getLetters must be
			// non-empty. For example, "b" matches section 'B' (66).
			if (friends.get(i).getLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_friends_check, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.title);
			holder.letter = (TextView) convertView.findViewById(R.id.catalog);
			holder.head = (AsyncImageView) convertView.findViewById(R.id.img_title);
			holder.checkeState = (CheckBox) convertView.findViewById(R.id.check_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortFriends friend = friends.get(position);
		holder.letter.setText(friend.getLetters());
		// For rows lettered A, A, B, the headers show on rows 0 and 2 and are hidden on row 1.
		holder.letter.setVisibility(position == getPositionForSection(friend.getLetters().toUpperCase().charAt(0)) ? View.VISIBLE : View.GONE);
		holder.name.setText(friend.getUser().getRealName());
		holder.head.setImagePath(friend.getUser().getHeader());
		// The map has entries only for positions present at construction; for a row added later,
		// get returns null and unboxing it throws.
		holder.checkeState.setChecked(isSelected.get(position));
		return convertView;
	}
}
