/*
 * Keeps the delete icon in the right compound-drawable slot only while the text is not empty,
 * checking again on each text change. A touch lifted over the right padding counts as a tap on the
 * icon.
 */
package net.eltatra.doctor.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search box with a delete icon at its right end while it holds text; tapping the icon empties it.
 */
public class ClearEditText extends EditText {

	private final Drawable clear;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.editTextStyle);
		clear = getResources().getDrawable(android.R.drawable.ic_delete);
		// setCompoundDrawables draws a drawable within its own bounds, so the bounds must be set
		// before the icon is first shown.
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		showClear();
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClear();
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showClear() {
		Drawable[] d = getCompoundDrawables();
		// Only the right drawable (index 2) changes, so the left, top and bottom drawables survive
		// each check.
		setCompoundDrawables(d[0], d[1], length() > 0 ? clear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getTotalPaddingRight includes the icon, so any lift in that strip clears the text. The
		// event still goes on to super for normal editing.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
