/*
 * Supplies two prayer pages: position 0 gets FragmentPrayerToday built with true, and position 1
 * with false. FragmentPagerAdapter calls getItem only when a page's fragment is not already held
 * by the manager.
 */
package com.elvitec.athan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvitec.athan.fragment.FragmentPrayerToday;

/**
 * Today's and tomorrow's prayer tables.
 */
public class AdapterPagerPrayer extends FragmentPagerAdapter {

    public AdapterPagerPrayer(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentPrayerToday.newInstance(position == 0);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
