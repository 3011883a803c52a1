package com.elvitec.athan.activity;

import android.support.v4.app.Fragment;

import com.elvitec.athan.fragment.FragmentNames;
import com.elvitec.athan.util.Common;

/**
 * The 99 names with their recitation (FragmentNames) in the main screen's frame.
 */
public class ActivityNames extends ActivityMain {

    @Override
    protected Fragment getFirstFragment() {
        return FragmentNames.newInstance();
    }

    @Override
    protected String getFirstTag() {
        return Common.FRAGMENT_NAMES;
    }
}
