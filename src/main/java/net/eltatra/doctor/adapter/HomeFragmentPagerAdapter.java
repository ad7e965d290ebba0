/*
 * Pager adapter that takes both its page count and each page's fragment from HomeFragmentFactory
 * by index. FragmentPagerAdapter calls getItem only for positions without a fragment already held
 * by the FragmentManager.
 */
package net.eltatra.doctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.eltatra.doctor.h.HomeFragmentFactory;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    public HomeFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return HomeFragmentFactory.getCreateSize();
    }

    @Override
    public Fragment getItem(int position) {
        return HomeFragmentFactory.getInstanceByIndex(position);
    }
}
