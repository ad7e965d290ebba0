/*
 * Builds a new fragment for an index from 0 to 4 and attaches an empty argument Bundle to it.
 * getCreateSize reports how many indexes the switch handles.
 */
package net.eltatra.doctor.h;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.eltatra.doctor.fragment.FragFriend;
import net.eltatra.doctor.fragment.FragHome;
import net.eltatra.doctor.fragment.FragIllCase;
import net.eltatra.doctor.fragment.FragSetting;
import net.eltatra.doctor.fragment.SessionListFragment;

public class HomeFragmentFactory {
	public static int HOME_FRAGMENT_HOME = 0;
	public static int HOME_FRAGMENT_ILLCASE = 1;
	public static int HOME_FRAGMENT_MSG = 2;
	public static int HOME_FRAGMENT_CONTACT = 3;
	public static int HOME_FRAGMENT_SETTING = 4;

	public static Fragment getInstanceByIndex(int index) {

		Fragment fragment = null;
		Bundle bundle = new Bundle();

		// The case labels are literals that match the HOME_FRAGMENT_* values, so reassigning those
		// public fields does not change the mapping.
		switch (index) {
		case 0:
			fragment = new FragHome();
			break;
		case 1:
			fragment = new FragIllCase();
			break;
		case 2:
			fragment = new SessionListFragment();
			break;
		case 3:
			fragment = new FragFriend();
			break;
        case 4:
            fragment = new FragSetting();
			break;
		default:
			break;
		}

		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Returns a fixed five, matching the five cases above; keep it in step with the switch when
	 * adding fragments.
	 */
	public static int getCreateSize() {
		return 5;
	}
}
