/*
 * Supplies a fixed run of 25 event-calendar pages, each a FragmentEventCalendar built from its
 * page index, with empty titles.
 */
package com.elvitec.athan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvitec.athan.fragment.FragmentEventCalendar;

public class AdapterPagerEventCalendar extends FragmentPagerAdapter {

	public AdapterPagerEventCalendar(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		// Positions 0 to 24 are passed to newInstance.
		return 25;
	}

	@Override
	public Fragment getItem(int position) {
		return FragmentEventCalendar.newInstance(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

}
