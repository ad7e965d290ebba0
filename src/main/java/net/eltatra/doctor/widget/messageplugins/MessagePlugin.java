package net.eltatra.doctor.widget.messageplugins;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A tool of the chat's plugin box: its entrance (a picture over a word) opens it; the manager hands it the results. */
public abstract class MessagePlugin {

	protected PluginManager manager;

	public MessagePlugin(PluginManager manager) {
		this.manager = manager;
	}

	protected abstract int getEntranceBtnImg();

	protected abstract String getEntanceText();

	public abstract void onEntranceClick();

	protected abstract void reset();

	View getEntrance() {
		TextView entrance = new TextView(manager.getContext());
		entrance.setText(getEntanceText());
		entrance.setGravity(Gravity.CENTER);
		entrance.setCompoundDrawablesWithIntrinsicBounds(0, getEntranceBtnImg(), 0, 0);
		entrance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onEntranceClick();
			}
		});
		return entrance;
	}
}
