/*
 * Placeholder menu fragment with no layout of its own: onCreateView returns whatever the base
 * Fragment implementation returns, which is null by default, so the fragment has no view.
 */
package com.elvitec.athan.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentMenu extends Fragment {

    public FragmentMenu() {
    }

    /**
     * Follows the same factory pattern as the other fragments, attaching an empty argument Bundle.
     */
    public static FragmentMenu newInstance() {
        Bundle bundle = new Bundle();
        FragmentMenu fragment = new FragmentMenu();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
}
