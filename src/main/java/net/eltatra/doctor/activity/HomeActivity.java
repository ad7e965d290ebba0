/*
 * Hosts the five home tabs in a ViewPager fed by HomeFragmentFactory, and keeps the tab buttons'
 * selected state in step with the page however the page changes. The index extra picks the
 * starting tab. onStart can switch to the case or contact tab once for each request stored in
 * JUMP_PAGE. While the activity exists, UPDATE_ILL broadcasts reload every FragIllCase the
 * fragment manager holds.
 */
package net.eltatra.doctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import net.eltatra.doctor.R;
import net.eltatra.doctor.adapter.HomeFragmentPagerAdapter;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.fragment.FragIllCase;
import net.eltatra.doctor.h.HomeFragmentFactory;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.PrefsHelper;

import uikit.common.activity.UI;

/**
 * The home screen: five tabs (home, cases, messages, contacts, me) from HomeFragmentFactory. The "index"
 * extra or JUMP_PAGE ("illcase", "friend") chooses the tab it shows. A case saved or deleted anywhere
 * (UPDATE_ILL) reloads the case tab.
 */
public class HomeActivity extends UI implements View.OnClickListener {

	/** A one-shot request for a tab, read and cleared in onStart. */
	public static String JUMP_PAGE = "";

	@FieldOrdinal(R.id.home_viewpager)
	private ViewPager viewPager;

	/**
	 * Tab button ids in page order. An id's position in this array is its page index, so the order
	 * must match the pages HomeFragmentFactory creates.
	 */
	private final int[] tabIds = {R.id.home_tab_home, R.id.home_tab_illcase, R.id.home_tab_msg,
			R.id.home_tab_contact, R.id.home_tab_setting};

	private final BroadcastReceiver casesChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Scans every fragment the manager holds and asks each case fragment to reload through
			// getDataByNet(0).
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof FragIllCase) {
					((FragIllCase) fragment).getDataByNet(0);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		PrefsHelper.getInstance().getApplication().setRegistingMode(false);
		PrefsHelper.getInstance().getApplication().setHomeActivity(this);
		// Keeps getCreateSize() minus one neighbouring pages alive, for example 4 for five pages.
		// Every tab's fragment then stays created, and the receiver can find the case fragment.
		viewPager.setOffscreenPageLimit(HomeFragmentFactory.getCreateSize() - 1);
		viewPager.setAdapter(new HomeFragmentPagerAdapter(getSupportFragmentManager()));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}
		});
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		showTab(getIntent().getIntExtra("index", HomeFragmentFactory.HOME_FRAGMENT_HOME));
		// Paired with unregisterReceiver in onDestroy. Without that call the receiver would
		// outlive the activity.
		registerReceiver(casesChanged, new IntentFilter(Actions.UPDATE_ILL));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(casesChanged);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if ("illcase".equals(JUMP_PAGE)) {
			showTab(HomeFragmentFactory.HOME_FRAGMENT_ILLCASE);
		} else if ("friend".equals(JUMP_PAGE)) {
			showTab(HomeFragmentFactory.HOME_FRAGMENT_CONTACT);
		}
		// Cleared after use so that a later onStart, such as one on returning from another screen,
		// does not jump again.
		JUMP_PAGE = "";
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == v.getId()) {
				// Moving the pager may fire onPageSelected, which calls showTab again for the same
				// index. That second call changes nothing.
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		// Passing false switches pages without the scroll animation.
		viewPager.setCurrentItem(index, false);
		for (int i = 0; i < tabIds.length; i++) {
			findViewById(tabIds[i]).setSelected(i == index);
		}
	}
}
