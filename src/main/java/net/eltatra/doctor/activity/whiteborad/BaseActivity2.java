package net.eltatra.doctor.activity.whiteborad;

import android.os.Bundle;

import net.eltatra.doctor.base.BaseActivity;

/** A screen whose action bar, when it has one, shows the up arrow unless displayHomeAsUpEnabled() says not. */
public abstract class BaseActivity2 extends BaseActivity {

	protected boolean displayHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled());
		}
	}
}
