/*
 * Pages through tasbeeh entries, building a FragmentTasbeehPage from each entry and its index.
 * Every page reports as changed, so a data change rebuilds all pages.
 */
package com.elvitec.athan.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elvitec.athan.fragment.FragmentTasbeehPage;
import com.elvitec.athan.struct.str_tasbeeh;

import java.util.List;

public class AdapterPagerTasbeeh extends FragmentStatePagerAdapter {

	private List<str_tasbeeh> content;
	
	public AdapterPagerTasbeeh(FragmentManager fm, List<str_tasbeeh> content) {
		super(fm);
		this.content = content;
	}

	@Override
	public int getCount() {
		return (content == null) ? 0 : content.size();
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo keeps the index inside the list: with 5 entries, position 7 gives index 2.
		// The list must be non-empty, since a count of 0 would divide by zero.
		int index = position % getCount();
		return FragmentTasbeehPage.newInstance(index, content.get(index));
	}
	
	@Override
	public int getItemPosition(@NonNull Object object) {
		// POSITION_NONE makes the pager discard and recreate each page on notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches a view when that view is its fragment's root view.
		if (object != null) return ((Fragment) object).getView() == view;
		else return false;
	}

	@NonNull
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}
