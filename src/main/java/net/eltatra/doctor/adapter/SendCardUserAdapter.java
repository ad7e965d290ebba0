/*
 * Shows SortFriends entries as user rows with a name and avatar, and acts as a SectionIndexer
 * where each section is the character code of an entry's first sort letter. getView shows the
 * letter header only on the first row of its letter group, found through getSectionForPosition and
 * getPositionForSection, so entries need to be ordered by letters for each group to get a single
 * header.
 */
package net.eltatra.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.entity.SortFriends;
import net.eltatra.doctor.utils.StringUtils;
import net.eltatra.doctor.widget.AsyncImageView;

public class SendCardUserAdapter extends BaseAdapter implements SectionIndexer {
	
	List<SortFriends> users = new ArrayList<SortFriends>();
	Context context;

	/**
	 * 传入新的数据 刷新UI的方法
	 */
	public void updateListView(List<SortFriends> filterDateList) {
		// Keeps the given list itself, not a copy; later changes by the caller show after the next
		// refresh.
		this.users = filterDateList;
		notifyDataSetChanged();
	}
	
	/**
	 * 清空数据 刷新UI的方法
	 */
	public void clearDate() {
		// Clears the held list in place, which is the same object the caller passed in.
		this.users.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * 删除指定用户 刷新UI的方法
	 */
	public void deleteupdateListView(String user_id) {
		// Removes every entry with that number; i-- makes the loop re-check the index that the
		// next entry shifts into.
		synchronized (users) {
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).getUser().getDpNumber().equals(user_id)) {
					this.users.remove(i);
					i--;
				}
			}
		notifyDataSetChanged();
		}
	}



	/**
	 * 构造函数、
	 * 
	 * @param context
	 * @param users
	 */
	public SendCardUserAdapter(Context context, List<SortFriends> users) {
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
		final User user = users.get(position).getUser();
		SortFriends sortUser =users.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_single_user_picker_recent_chatting, null);
		}
		TextView username = (TextView) convertView
				.findViewById(R.id.recent_chatting_user_username);
		AsyncImageView header = (AsyncImageView) convertView
				.findViewById(R.id.recent_chatting_user_header);
		username.setText(getName(user));
		header.setImagePath(user.getHeader());
		// E.g. letters starting with "B" give section 66; if the first row whose upper-cased
		// letter is 'B' is this position, the header shows.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			convertView.findViewById(R.id.cataline).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.catalog).setVisibility(View.VISIBLE);
			TextView catalog = (TextView) convertView
					.findViewById(R.id.catalog);
			catalog.setText(sortUser.getLetters());
		} else {
			convertView.findViewById(R.id.cataline).setVisibility(View.GONE);
			convertView.findViewById(R.id.catalog).setVisibility(View.GONE);
		}
		return convertView;
	}

	private String getName(User user) {
		// Falls back to the user's number when the real name is null or blank.
		return StringUtils.isNullOrBlank(user.getRealName()) ? user
				.getDpNumber() : user.getRealName();
	}

	@Override
	public int getSectionForPosition(int position) {
		
		return users.get(position).getLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = users.get(i).getLetters();
			// Returns -1 when no entry starts with that letter, and since no position equals -1,
			// getView then hides the header.
			char firstChar = sortStr.toUpperCase(Locale.CHINA).charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
