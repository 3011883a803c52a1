/*
 * Shows the calculation settings list and sends two of its rows elsewhere. Each time the view is
 * created, it titles and tints the main activity's toolbar, then installs an
 * AdapterSettingsCalculation subclass whose onOpen switches on the row id. The method row starts a
 * separate activity. The corrections row replaces the main frame with the corrections fragment and
 * adds it to the back stack. Rows with any other id do nothing here.
 */
package com.elvitec.athan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivitySettingsCalculationMethod;
import com.elvitec.athan.adapter.AdapterSettingsCalculation;
import com.elvitec.athan.struct.str_settings_calculation;
import com.elvitec.athan.util.Common;

/**
 * The calculation settings: method, manual corrections, juristic method, daylight saving, Hijri
 * date and higher latitudes. Rows recalculate the times themselves; the method row opens the
 * method list and the corrections row the per-prayer offsets.
 */
public class FragmentSettingsCalculations extends Fragment {

    /**
     * The arguments bundle stays empty; the screen takes no parameters.
     */
    public static FragmentSettingsCalculations newInstance() {
        Bundle args = new Bundle();
        FragmentSettingsCalculations fragment = new FragmentSettingsCalculations();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_settings_calculations, null);

        // Restyled on every view creation, so returning here through the back stack sets these
        // colours again.
        getActivity().setTitle(R.string.settings_other_calculations);
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);

        RecyclerView mRecycler = (RecyclerView) view.findViewById(R.id.SETTINGS_RECYCLER);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // An anonymous subclass supplies onOpen. ID_METHODS_CALC and ID_METHODS_MANUAL_CORRECTIONS
        // are constants inherited from the adapter.
        mRecycler.setAdapter(new AdapterSettingsCalculation(getActivity()) {
            @Override
            public void onOpen(str_settings_calculation item) {
                switch (item.getId()) {
                    case ID_METHODS_CALC:
                        startActivity(new Intent(getActivity(), ActivitySettingsCalculationMethod.class));
                        break;
                    case ID_METHODS_MANUAL_CORRECTIONS:
                        // replace swaps this fragment out of MAIN_FRAME, and the back stack entry
                        // under the same tag lets Back return here. commitAllowingStateLoss
                        // commits even after state has been saved, and the change may then be lost
                        // on restore.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.MAIN_FRAME, FragmentSettingsManualCorrection.newInstance(), Common.FRAGMENT_SETTINGS_MANUAL_CORRECTION)
                                .addToBackStack(Common.FRAGMENT_SETTINGS_MANUAL_CORRECTION).commitAllowingStateLoss();
                        break;
                }
            }
        });

        return view;
    }
}
