/*
 * Static tutorial page: it only inflates the first tutorial layout and has no logic or arguments
 * of its own. newInstance attaches an empty Bundle, so getArguments() returns non-null if later
 * code reads from it.
 */
package com.elvitec.athan.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvitec.athan.R;

public class FragmentTutorialPage1 extends Fragment {

    public FragmentTutorialPage1 () { }

    public static FragmentTutorialPage1 newInstance() {
        Bundle bundle = new Bundle();
        FragmentTutorialPage1 fragment = new FragmentTutorialPage1();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial_page_1, null);

        return v;
    }
}
