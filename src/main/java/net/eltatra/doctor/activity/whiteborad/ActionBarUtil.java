package net.eltatra.doctor.activity.whiteborad;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

/** Puts a clickable word at the right of the screen's action bar (when it has one). */
public class ActionBarUtil {

	public static TextView addRightClickableTextViewOnActionBar(Activity activity, String text) {
		TextView view = new TextView(activity);
		view.setText(text);
		if (activity.getActionBar() != null) {
			activity.getActionBar().setDisplayShowCustomEnabled(true);
			activity.getActionBar().setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		}
		return view;
	}
}
