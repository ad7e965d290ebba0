package net.eltatra.doctor.activity.popWindow;

import android.content.Context;

/** The home page's "+" menu: a {@link RightTopMenuPopup} whose items and listener carry the names the home page uses. */
public class RightTopMenu extends RightTopMenuPopup {

	public interface MenuItemClickListener {
		void onMenuItemClick(MenuItem item);
	}

	public static class MenuItem extends MenuItem2 {
		public MenuItem(String text, int resourceId, final MenuItemClickListener listener) {
			super(text, resourceId, item -> listener.onMenuItemClick((MenuItem) item));
		}
	}

	public RightTopMenu(Context context) {
		super(context);
	}
}
