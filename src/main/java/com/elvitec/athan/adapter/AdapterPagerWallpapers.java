/*
 * Feeds a ViewPager two wallpaper fragments and their tab titles. Position 0 maps to the server
 * list and any other position to the saved list, in both getItem and getPageTitle, so each page
 * and its title stay in step.
 */
package com.elvitec.athan.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvitec.athan.R;
import com.elvitec.athan.fragment.FragmentWallpapersLocal;
import com.elvitec.athan.fragment.FragmentWallpapersServer;

/**
 * Two fixed pages: the server's wallpapers at index 0 and the saved ones at index 1.
 */
public class AdapterPagerWallpapers extends FragmentPagerAdapter {

    /**
     * Kept only to resolve the page title strings.
     */
    private Context context;

    public AdapterPagerWallpapers(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) return FragmentWallpapersServer.newInstance();
        return FragmentWallpapersLocal.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same 0-or-other test as getItem, so a tab title never names the other page.
        return context.getString(position == 0 ? R.string.wallpapers_server : R.string.wallpapers_saved);
    }
}
