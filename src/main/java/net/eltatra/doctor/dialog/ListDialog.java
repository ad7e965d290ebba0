/*
 * Adapts ItemsSelectDialog to the entity KeyValuePair. The entity pairs passed in are the same
 * objects handed back on a tap.
 */
package net.eltatra.doctor.dialog;

import android.content.Context;

import net.eltatra.doctor.entity.KeyValuePair;

/** The old name of {@link ItemsSelectDialog}, whose pairs are the old entity.KeyValuePair. */
public class ListDialog extends ItemsSelectDialog {

	public interface OnItemsSelectListener {
		void hander(KeyValuePair<String, Integer> item);
	}

	public ListDialog(Context context, String title, KeyValuePair<String, Integer>[] items) {
		// Java arrays are covariant, so the entity array passes as the base pair array as it is.
		super(context, title, items);
	}

	public void setOnItemsSelectListener(final OnItemsSelectListener listener) {
		// The cast holds because the only items this dialog gives the base are the entity pairs
		// from its constructor. The listener must not be null, since the wrapper calls it without
		// a check.
		super.setOnItemsSelectListener(item -> listener.hander((KeyValuePair<String, Integer>) item));
	}
}
