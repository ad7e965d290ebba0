package net.eltatra.doctor.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One button of a swipe menu: a titled cell of the given width and background.
 */
public class SwipeMenuItem {

	final TextView view;
	int width;

	public SwipeMenuItem(Context context) {
		view = new TextView(context);
		view.setGravity(Gravity.CENTER);
	}

	public void setBackground(Drawable background) {
		view.setBackground(background);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		view.setText(title);
	}

	public void setTitleSize(int size) {
		view.setTextSize(size);
	}

	public void setTitleColor(int color) {
		view.setTextColor(color);
	}
}
