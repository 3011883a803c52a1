package com.elvitec.athan.activity;

import android.support.v4.app.Fragment;

import com.elvitec.athan.fragment.FragmentHajj;
import com.elvitec.athan.util.Common;

/**
 * The Hajj and Umrah guide: its sections (FragmentHajj), each opening its steps, in the main screen's frame.
 */
public class ActivityHajjUmrah extends ActivityMain {

    @Override
    protected Fragment getFirstFragment() {
        return FragmentHajj.newInstance();
    }

    @Override
    protected String getFirstTag() {
        return Common.FRAGMENT_HAJJ;
    }
}
