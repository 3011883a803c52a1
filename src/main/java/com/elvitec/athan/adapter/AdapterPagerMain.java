package com.elvitec.athan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvitec.athan.fragment.FragmentMainApps;
import com.elvitec.athan.fragment.FragmentMainCalendar;
import com.elvitec.athan.fragment.FragmentMainPrayer;
import com.elvitec.athan.fragment.FragmentMainQibla;
import com.elvitec.athan.fragment.FragmentMainToday;

/**
 * The five pages of the main screen, in the order of its bottom navigation: prayers, today,
 * qibla, our apps, monthly timetable. Kept as a FragmentPagerAdapter, since the qibla page relies
 * on setUserVisibleHint.
 */
public class AdapterPagerMain extends FragmentPagerAdapter {

    public AdapterPagerMain(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return FragmentMainToday.newInstance();
            case 2:
                return FragmentMainQibla.newInstance();
            case 3:
                return FragmentMainApps.newInstance();
            case 4:
                return FragmentMainCalendar.newInstance();
            default:
                return FragmentMainPrayer.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}
