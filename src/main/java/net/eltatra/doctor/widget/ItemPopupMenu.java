/*
 * Shows a fixed-width drop-down popup that lists text entries, with an icon beside the first
 * entries, and reports the tapped position to an ItemClickListener. The constructor inflates the
 * content view and connects the ListView to an inner adapter that reads the shared itemList, so
 * entries passed to addItem and addItems become the rows the adapter draws. showAsDropDown anchors
 * the window under a view. Tapping a row calls the listener, if one is set, and then dismisses the
 * popup.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.eltatra.doctor.R;
import net.eltatra.doctor.util2.ImageLoader2;

public class ItemPopupMenu implements AdapterView.OnItemClickListener {
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private ListView listView;
	private ArrayList<String> itemList;
	private ItemClickListener listener;
	private Context context;

	public ItemPopupMenu(Context context) {
		this.context = context;
		this.itemList = new ArrayList<String>(5);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The view is inflated with no parent because it becomes the popup's content, not a child
		// of an existing container.
		View cv = inflater.inflate(R.layout.top_pop, null);
		listView = (ListView) cv.findViewById(R.id.listView);
		listView.setAdapter(new ItemAdapter());
		listView.setOnItemClickListener(this);
		listView.setDivider(context.getResources().getDrawable(R.drawable.listview_lines));

		// The width comes from a dimension resource, and the height wraps the list so it grows
		// with the number of entries.
		popupWindow = new PopupWindow(cv, context.getResources().getDimensionPixelSize(R.dimen.popmenu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets outside touches and the back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Duplicates are kept. An entry's index in insertion order is the position later passed to the
	 * listener.
	 */
	public void addItem(String item) {
		itemList.add(item);
	}

	/**
	 * A null array throws here, and a null element is stored as it is.
	 */
	public void addItems(String items[]) {
		for (String item : items) {
			itemList.add(item);
		}
	}

	/**
	 * Any exception from dismissing is printed and swallowed, so callers may call this at any
	 * time.
	 */
	public void dismiss() {
		try {
			popupWindow.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener runs before the popup closes. Its position is the row index, which is the same
	 * as the itemList index.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null)
			listener.onItemClick(position);
		dismiss();
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The popup is offset 10 pixels to the right and down by a dimension value. Focus and
	 * outside-touch are set after showing, so update() is needed to apply them to the window that
	 * is already visible.
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent, 10, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public interface ItemClickListener {
		public void onItemClick(int position);
	}

	private final class ItemAdapter extends BaseAdapter {
		/**
		 * Icons are matched by position; items beyond the end of this array show no icon.
		 */
		int[] imgRes = {R.drawable.cloud_popitem_upload, R.drawable.cloud_popitem_newfile};

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through a view holder stored in the tag. With two icons, position 0
		 * gets the upload icon, 1 gets the new-file icon and 2 gets none.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pomenu_item, null);
				holder = new ItemViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			holder.groupItem.setText(itemList.get(position));
			try {
				if (position < imgRes.length) {
					ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(imgRes[position]), holder.imageView, ImageLoader2.getDefaultDisplayOptions());
				} else {
					// A recycled row may still carry an earlier icon or a pending load, so both
					// are cleared for rows past the icon array.
					ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
					holder.imageView.setImageDrawable(null);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private final class ItemViewHolder {
			TextView groupItem;
			ImageView imageView;
		}
	}
}
