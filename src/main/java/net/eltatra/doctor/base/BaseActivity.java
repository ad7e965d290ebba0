package net.eltatra.doctor.base;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.injection.ControlInjection;

/**
 * Base of the app's screens. Once the layout is set, every field of the screen marked
 * {@code @FieldOrdinal(id)} (or, in the older screens, {@code @ControlInjection(id)}) holds the view
 * with that id.
 */
public class BaseActivity extends FragmentActivity {

	private Typeface typeface;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				FieldOrdinal ordinal = field.getAnnotation(FieldOrdinal.class);
				ControlInjection control = field.getAnnotation(ControlInjection.class);
				if (ordinal != null || control != null) {
					field.setAccessible(true);
					try {
						field.set(this, findViewById(ordinal != null ? ordinal.value() : control.value()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/** Sets the app's font on every text view in the group, nested groups included. */
	public void initFont(ViewGroup group) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(getAssets(), "fonts/fzlth.ttf");
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(typeface);
			} else if (v instanceof ViewGroup) {
				initFont((ViewGroup) v);
			}
		}
	}
}
