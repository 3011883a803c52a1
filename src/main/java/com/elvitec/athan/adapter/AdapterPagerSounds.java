/*
 * Supplies a two-page fragment pager: page 0 holds a FragmentSoundServer and page 1 a
 * FragmentSoundLocal, both built once in the constructor with the same changeSound flag. getItem,
 * getPageTitle and stopPlay all reduce the position modulo getCount and choose the page with the
 * same two cases. stopPlay lets the caller halt playback in whichever page it names.
 */
package com.elvitec.athan.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvitec.athan.R;
import com.elvitec.athan.fragment.FragmentSoundLocal;
import com.elvitec.athan.fragment.FragmentSoundServer;

public class AdapterPagerSounds extends FragmentPagerAdapter {

    private Context context;
    private FragmentSoundServer fragmentSoundServer;
    private FragmentSoundLocal fragmentSoundLocal;

    public AdapterPagerSounds(FragmentManager fm, Context context, boolean changeSound) {
        super(fm);
        this.context = context;
        // Both fragments are created up front and reused, so getItem always returns the same
        // instance for a page.
        fragmentSoundServer = FragmentSoundServer.newInstance(changeSound);
        fragmentSoundLocal = FragmentSoundLocal.newInstance(changeSound);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Modulo maps any non-negative position onto 0 or 1, so position 3 gives the local page; a
        // negative position yields a negative remainder, matches no case and returns null.
        switch (position % getCount()) {
            case 0:
                fragment = fragmentSoundServer;
                break;
            case 1:
                fragment = fragmentSoundLocal;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions that match no case get an empty title.
        String title = "";
        switch (position % getCount()) {
            case 0:
                title = context.getString(R.string.sound_selection);
                break;
            case 1:
                title = context.getString(R.string.sound_saved);
                break;
        }
        return title;
    }

    /**
     * Forwards to the page given by currentItem, using the same mapping as getItem, so only that
     * fragment's playback is stopped.
     */
    public void stopPlay(int currentItem) {
        switch (currentItem % getCount()) {
            case 0:
                fragmentSoundServer.stopPlay();
                break;
            case 1:
                fragmentSoundLocal.stopPlay();
                break;
        }
    }
}
