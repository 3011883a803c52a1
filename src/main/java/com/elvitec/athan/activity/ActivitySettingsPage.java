package com.elvitec.athan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvitec.athan.fragment.FragmentAboutUs;
import com.elvitec.athan.fragment.FragmentFollowUs;
import com.elvitec.athan.fragment.FragmentSettingsCalculations;
import com.elvitec.athan.util.Common;

/**
 * Shows one settings page of the main screen's kind, named by the PAGE extra (a fragment tag of
 * Common), in MAIN_FRAME. It answers RESULT_OK, as settings may have changed there.
 */
public class ActivitySettingsPage extends ActivityMain {

    public static final String PAGE = "page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
    }

    @Override
    protected Fragment getFirstFragment() {
        switch (getFirstTag()) {
            case Common.FRAGMENT_SETTINGS_ABOUT:
                return FragmentAboutUs.newInstance();
            case Common.FRAGMENT_SETTINGS_FOLLOW:
                return FragmentFollowUs.newInstance();
            default:
                return FragmentSettingsCalculations.newInstance();
        }
    }

    @Override
    protected String getFirstTag() {
        String page = getIntent().getStringExtra(PAGE);
        return page == null ? Common.FRAGMENT_SETTINGS_CALCULATIONS : page;
    }
}
