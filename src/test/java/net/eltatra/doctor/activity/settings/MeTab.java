package net.eltatra.doctor.activity.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import net.eltatra.doctor.R;
import net.eltatra.doctor.testing.App;

/** The home screen's tab 4 ("me") after sign-in, and the choices its screens offer in dialogs. */
public class MeTab {

	/** Signs in (password 123456) and shows tab 4; returns the home screen. */
	public static Activity home(App app, String phone) {
		Activity home = app.signIn(phone, "123456");
		home.findViewById(R.id.home_tab_setting).performClick();
		return home;
	}

	/** Taps the row of tab 4 (or of any screen) and returns the screen it opens. */
	public static Activity open(Activity from, int row) {
		from.findViewById(row).performClick();
		return App.next(from);
	}

	/** Taps the row, types the text into the editor it opens, saves, and hands the result back. */
	static void edit(Activity from, int row, String value) {
		from.findViewById(row).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		Activity editor = App.open(started);
		((EditText) editor.findViewById(R.id.customEditText1)).setText(value);
		editor.findViewById(R.id.btn_save).performClick();
		shadowOf(from).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Chooses the item at position in the list dialog shown last (ItemsSelectDialog). */
	static void choose(int position) {
		list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, position, position);
	}

	/** Taps the item at position in the MenuDialog shown last. */
	static void menu(int position) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menulist)).getChildAt(position)
				.findViewById(R.id.item_menudialog_text).performClick();
	}

	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}
}
