package com.elvitec.athan.activity;

import android.support.v4.app.Fragment;

import com.elvitec.athan.fragment.FragmentMedia;

/**
 * The media section of the main screen: TV and radio channels and the Haramain recitations
 * (FragmentMedia) in the main screen's frame.
 */
public class ActivityMedia extends ActivityMain {

    @Override
    protected Fragment getFirstFragment() {
        return FragmentMedia.newInstance();
    }

    @Override
    protected String getFirstTag() {
        return "f_media";
    }
}
