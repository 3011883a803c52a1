package com.elvitec.athan.activity;

import android.support.v4.app.Fragment;

import com.elvitec.athan.fragment.FragmentEvents;
import com.elvitec.athan.util.Common;

/**
 * The Islamic events month by month (FragmentEvents) in the main screen's frame.
 */
public class ActivityEvent extends ActivityMain {

    @Override
    protected Fragment getFirstFragment() {
        return FragmentEvents.newInstance();
    }

    @Override
    protected String getFirstTag() {
        return Common.FRAGMENT_EVENTS;
    }
}
