/*
 * Shows per-prayer offset settings in a list and recalculates prayer times when the screen closes,
 * but only if something changed. The adapter's onUpdate callback and the reset button both set
 * isUpdate. onDestroyView reads isUpdate to decide on one recalculation, instead of recalculating
 * on every edit.
 */
package com.elvitec.athan.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.adapter.AdapterSettingsManualCorrection;
import com.elvitec.athan.util.Preference;

public class FragmentSettingsManualCorrection extends Fragment {

    /**
     * Set when any offset has been edited or reset; it is checked once when the view is destroyed.
     */
    private boolean isUpdate;

    public static FragmentSettingsManualCorrection newInstance() {
        Bundle args = new Bundle();
        FragmentSettingsManualCorrection fragment = new FragmentSettingsManualCorrection();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout parameters come from the host when
        // attached.
        View view = inflater.inflate(R.layout.fragment_settings_manual_correction, null);

        // Restyles the shared toolbar, status bar and menu icon, the same way as the other
        // settings screens.
        getActivity().setTitle(R.string.settings_calculations_manual);
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);

        // Cleared on every view creation, so a recreated view recalculates only for changes made
        // since it appeared.
        isUpdate = false;

        RecyclerView mRecycler = (RecyclerView) view.findViewById(R.id.SETTINGS_RECYCLER);
        AppCompatButton mReset = (AppCompatButton) view.findViewById(R.id.SETTINGS_RESET);

        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reports edits through onUpdate; the override only records that a change
        // happened.
        final AdapterSettingsManualCorrection adapterSettingsManualCorrection = new AdapterSettingsManualCorrection(getActivity()) {
            @Override
            public void onUpdate() {
                isUpdate = true;
            }
        };
        mRecycler.setAdapter(adapterSettingsManualCorrection);

        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marked as changed even if every offset was already 0, so closing after a reset
                // always recalculates.
                isUpdate = true;

                ((AppAthan) getActivity().getApplication()).getPreference().setOffsetPrayer(Preference.prayer_type.ID_FAJR, 0);
                ((AppAthan) getActivity().getApplication()).getPreference().setOffsetPrayer(Preference.prayer_type.ID_SUNRISE, 0);
                ((AppAthan) getActivity().getApplication()).getPreference().setOffsetPrayer(Preference.prayer_type.ID_DHUDHR, 0);
                ((AppAthan) getActivity().getApplication()).getPreference().setOffsetPrayer(Preference.prayer_type.ID_ASR, 0);
                ((AppAthan) getActivity().getApplication()).getPreference().setOffsetPrayer(Preference.prayer_type.ID_MAGHRIB, 0);
                ((AppAthan) getActivity().getApplication()).getPreference().setOffsetPrayer(Preference.prayer_type.ID_ISHA, 0);

                // Rebinds every row so the list shows the zeroed values.
                adapterSettingsManualCorrection.notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {

        // Skipped when the activity is gone or finishing, since the calculator belongs to that
        // activity.
        if (getActivity() != null && !getActivity().isFinishing() && isUpdate) {
            ((ActivityMain) getActivity()).getPrayerCalculator().updateTimes();
        }

        super.onDestroyView();
    }
}
