/*
 * Supplies a pager with five pages, each a FragmentSplash built around one intro drawable.
 * getCount fixes the page count at five, and getItem maps each index to its image.
 */
package com.elvitec.athan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvitec.athan.R;
import com.elvitec.athan.fragment.FragmentSplash;

public class AdapterSplash extends FragmentPagerAdapter {

    public AdapterSplash(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 4 each pick their own drawable, and any other index falls back to the
        // fifth image, so an out-of-range request still yields a page.
        switch (position) {
            case 0:
                return FragmentSplash.newInstance(R.drawable.intro1);
            case 1:
                return FragmentSplash.newInstance(R.drawable.intro2);
            case 2:
                return FragmentSplash.newInstance(R.drawable.intro3);
            case 3:
                return FragmentSplash.newInstance(R.drawable.intro4);
            case 4:
                return FragmentSplash.newInstance(R.drawable.intro5);
            default:
                return FragmentSplash.newInstance(R.drawable.intro5);
        }
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is just the index as text, for example position 2 gives "2".
        return "" + position;
    }
}
