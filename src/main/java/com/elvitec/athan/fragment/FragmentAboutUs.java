/*
 * Shows the static about screen inside ActivityMain and restyles that activity's shared toolbar,
 * status view and menu icon for it.
 */
package com.elvitec.athan.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;

public class FragmentAboutUs extends Fragment {
    
    /**
     * Builds the fragment through the usual factory pattern; the bundle is empty because the
     * screen needs no input.
     */
    public static FragmentAboutUs newInstance() {
        
        Bundle args = new Bundle();
        
        FragmentAboutUs fragment = new FragmentAboutUs();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing a null parent means the layout root gets no parent layout params; the fragment
        // manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_about, null);
        
        // The calls that follow cast the host to ActivityMain, so this fragment only works inside
        // that activity. They set the menu icon and title text to opaque white, colour the toolbar
        // and status view with the primary colour, and animate the menu icon to an arrow, which
        // marks this as a sub-screen.
        getActivity().setTitle(R.string.about_title);
        
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(0xFFFFFFFF);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(0xFFFFFFFF);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);
        
        
        return view;
    }
}
