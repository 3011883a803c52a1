package com.elvitec.athan.activity;

import android.support.v4.app.Fragment;

import com.elvitec.athan.fragment.FragmentAthanSounds;
import com.elvitec.athan.fragment.FragmentSounds;

/**
 * The athan sounds. From the menu (no extra) it shows the sounds section, FragmentSounds. The
 * settings rows ask with the extra "PreNotification" for the per-prayer athan sounds (false) or
 * pre-notification sounds (true) with their server and saved sounds, FragmentAthanSounds.
 */
public class ActivityAthanSounds extends ActivityMain {

    public static final String PARAM_PRE_NOTIFICATION = "PreNotification";

    @Override
    protected Fragment getFirstFragment() {
        if (getIntent().hasExtra(PARAM_PRE_NOTIFICATION)) {
            return FragmentAthanSounds.newInstance(getIntent().getBooleanExtra(PARAM_PRE_NOTIFICATION, false));
        }
        return FragmentSounds.newInstance();
    }

    @Override
    protected String getFirstTag() {
        return getIntent().hasExtra(PARAM_PRE_NOTIFICATION) ? "f_athan_sounds" : "f_sounds";
    }
}
