package com.elvitec.athan.activity;

import android.support.v4.app.Fragment;

import com.elvitec.athan.fragment.FragmentAzkar;
import com.elvitec.athan.util.Common;

/**
 * The azkar before, during and after prayer (FragmentAzkar) in the main screen's frame.
 */
public class ActivityAzkar extends ActivityMain {

    @Override
    protected Fragment getFirstFragment() {
        return FragmentAzkar.newInstance();
    }

    @Override
    protected String getFirstTag() {
        return Common.FRAGMENT_AZKAR;
    }
}
