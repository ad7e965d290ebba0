/*
 * Shows a dropdown menu in a PopupWindow whose ListView lists MenuItem2 entries, each drawn as
 * text with a leading icon. Callers add items with addMenu and open the menu under an anchor view
 * with showAsDropDown. Tapping a row closes the window and then calls that item's own listener.
 * The adapter reads menuList directly and is not notified by addMenu, so items are meant to be
 * added before the menu is shown.
 */
package net.eltatra.doctor.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.R;

/**
 * Popup Menu
 */
public class PopupMenu implements AdapterView.OnItemClickListener {

	private Context context;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	/**
	 * Shared with MenuAdapter; an item's index here is its row position, which onItemClick relies
	 * on.
	 */
	private List<MenuItem2> menuList;
	private ListView listView;

	/**
	 * 初始化 Popup Menu MenuItem
	 * 
	 * @param context
	 *            Context
	 */
	public PopupMenu(Context context) {
		this.context = context;
		menuList = new ArrayList<MenuItem2>();
		inflater = LayoutInflater.from(context);

		// The inflated root becomes the popup's content, and its list shows the rows.
		View rootView = inflater.inflate(R.layout.widget_right_top_menu, null);
		listView = (ListView) rootView.findViewById(R.id.righttopmenulist);
		listView.setAdapter(new MenuAdapter());
		listView.setOnItemClickListener(this);
		// Width comes from a dimension resource; height wraps the list's content.
		popupWindow = new PopupWindow(rootView, context.getResources().getDimensionPixelSize(R.dimen.right_popmenu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 添加 Popup Menu MenuItem
	 * 
	 * @param item
	 */
	public void addMenu(MenuItem2 item) {
		// Items are appended with no duplicate check, so the adding order is the row order.
		menuList.add(item);
	}

	/**
	 * Any exception from closing the window is printed and swallowed.
	 */
	public void dismiss() {
		try {
			popupWindow.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			popupWindow.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The listener is called without a null check, so each MenuItem2 needs a non-null
		// listener.
		MenuItem2 item = menuList.get(position);
		item.getMenuItemClickListener().onMenuItemClick(item);
	}

	public class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuList.size();
		}

		@Override
		public Object getItem(int position) {
			return menuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			convertView = inflater.inflate(R.layout.item_righttopmenu, null);
			TextView tvText = (TextView) convertView.findViewById(R.id.item_righttopmenu_text);
			tvText.setText(menuList.get(position).getText());
			Drawable drawable = context.getResources().getDrawable(menuList.get(position).getImageResource());
			// setCompoundDrawables draws using the drawable's bounds, so they are set here to its
			// minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvText.setCompoundDrawables(drawable, null, null, null);
			return convertView;
		}

	}

	/**
	 * The x offset comes from the caller and the y offset from a dimension resource. Focus and
	 * outside-touch dismissal are set after the window is shown, and the final update applies them
	 * to the visible window.
	 */
	public void showAsDropDown(View anchor, int xoff) {

		popupWindow.showAsDropDown(anchor, xoff, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));

		// 使其聚焦
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();

	}

	/**
	 * Each menu item carries its own callback, which receives the item that was tapped.
	 */
	public static interface MenuItemClickListener {

		public void onMenuItemClick(MenuItem2 item);

	}

	/**
	 * Holds a row's label, the drawable resource id for its icon, and its click listener, all
	 * fixed at construction.
	 */
	public static class MenuItem2 {

		private int resourceId;
		private String text;
		private MenuItemClickListener menuItemClickListener;

		public MenuItem2(String text, int resourceId, MenuItemClickListener menuItemClickListener) {
			super();
			this.text = text;
			this.resourceId = resourceId;
			this.menuItemClickListener = menuItemClickListener;
		}

		public int getImageResource() {
			return resourceId;
		}

		public MenuItemClickListener getMenuItemClickListener() {
			return menuItemClickListener;
		}

		public String getText() {
			return text;
		}

	}

}
