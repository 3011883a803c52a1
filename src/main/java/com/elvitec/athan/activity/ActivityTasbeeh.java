package com.elvitec.athan.activity;

import android.support.v4.app.Fragment;

import com.elvitec.athan.fragment.FragmentTasbeeh;
import com.elvitec.athan.util.Common;

/**
 * The tasbeeh counter with its history (FragmentTasbeeh) in the main screen's frame.
 */
public class ActivityTasbeeh extends ActivityMain {

    @Override
    protected Fragment getFirstFragment() {
        return FragmentTasbeeh.newInstance();
    }

    @Override
    protected String getFirstTag() {
        return Common.FRAGMENT_TASBEEH;
    }
}
