/*
 * Builds an AlertDialog holding a ListView of the pairs' keys. The tapped row's position indexes
 * straight back into the items array, so the labels and the pairs must stay in the same order.
 */
package net.eltatra.doctor.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.eltatra.doctor.bean.KeyValuePair;

/**
 * A list of choices under a title. Tapping one closes the dialog and hands its pair (label, index)
 * to the listener.
 */
public class ItemsSelectDialog extends AlertDialog {

	public interface OnItemsSelectListener {
		void hander(KeyValuePair<String, Integer> item);
	}

	public interface ItemsSelectListener extends OnItemsSelectListener {
	}

	/**
	 * While this stays null, a tap only closes the dialog.
	 */
	private OnItemsSelectListener listener;

	public ItemsSelectDialog(Context context, String title, final KeyValuePair<String, Integer>[] items) {
		super(context);
		setTitle(title);
		String[] labels = new String[items.length];
		// Keys are copied in array order, so list position i shows items[i].
		for (int i = 0; i < items.length; i++) {
			labels[i] = items[i].getKey();
		}
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels));
		// The dialog is dismissed before the listener runs, so the listener can open another
		// dialog without this one still showing.
		list.setOnItemClickListener((parent, view, position, id) -> {
			dismiss();
			if (listener != null) {
				// The lambda captures the array itself, so changes made later to its elements
				// change which pair is handed out.
				listener.hander(items[position]);
			}
		});
		setView(list);
	}

	public void setOnItemsSelectListener(OnItemsSelectListener listener) {
		this.listener = listener;
	}
}
