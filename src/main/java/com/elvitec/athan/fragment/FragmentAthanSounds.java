/*
 * Lets the user pick sounds for six prayers, in athan or pre-notification mode as chosen by the
 * newInstance argument. The upper list holds six str_sound rows whose ids are slot numbers.
 * Tapping a row starts the athan or pre-notification chooser with the prayer name and slot, and a
 * RESULT_OK answer refreshes the list. Below it, a tabbed pager of sound pages for the same mode
 * stops a page's preview when the user moves away. The list adapter is released in onDestroyView.
 */
package com.elvitec.athan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivityPreSoundsChoose;
import com.elvitec.athan.activity.ActivitySoundsChoose;
import com.elvitec.athan.adapter.AdapterAthanSounds;
import com.elvitec.athan.adapter.AdapterPagerSounds;
import com.elvitec.athan.struct.str_sound;

import java.util.ArrayList;
import java.util.List;

/**
 * The sounds of the six prayers, athan (slots 0-5) or pre-notification (slots 6-11): a row opens
 * the choice of that slot. Below, the server and saved sounds pages for the same kind of sound.
 */
public class FragmentAthanSounds extends Fragment {

    /**
     * Bundle key for the mode flag. Only newInstance writes it and only onCreateView reads it, so
     * its text need only match between the two.
     */
    private static final String PARAM_PRE = "PARMA_PRE";
    /**
     * Request code that onActivityResult checks to recognise a chooser's answer.
     */
    private static final int ID_SOUND = 1;

    private AdapterAthanSounds adapterAthanSounds;
    private AdapterPagerSounds adapterPagerSounds;
    /**
     * Index of the page now shown, kept so the listener knows which page to stop when the
     * selection moves.
     */
    private int currentPage;

    public static FragmentAthanSounds newInstance(boolean preNotification) {
        Bundle args = new Bundle();
        args.putBoolean(PARAM_PRE, preNotification);
        FragmentAthanSounds fragment = new FragmentAthanSounds();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_athan_sounds, container, false);
        // A missing flag defaults to false, which means athan mode.
        boolean preNotification = getArguments().getBoolean(PARAM_PRE, false);

        // The title, the toolbar's primary-colour background with white text and the arrow menu
        // icon are set again each time this view is created.
        getActivity().setTitle(preNotification ? R.string.sounds_pre_title : R.string.sounds_athan_title);
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);

        // Slots run 0-5 for athan and 6-11 for pre-notification; for example, Asr (index 3) gets
        // id 9 in pre-notification mode.
        int first = preNotification ? 6 : 0;
        // Index i in this array is added to first to form the slot id, so the order must stay
        // Fajr, sunrise, Dhuhr, Asr, Maghrib, Isha.
        int[] prayers = {R.string.prayer_fajr, R.string.prayer_sunrise, R.string.prayer_dhuhr, R.string.prayer_asr, R.string.prayer_maghrib, R.string.prayer_isha};
        List<str_sound> list = new ArrayList<>();
        for (int i = 0; i < prayers.length; i++) {
            list.add(new str_sound(first + i, getString(prayers[i]), null, null));
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.ATHAN_SOUNDS_RECYCLER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapterAthanSounds = new AdapterAthanSounds(getActivity(), list, 0, new AdapterAthanSounds.AdapterInterface() {
            @Override
            public void onOpen(str_sound item) {
                // The chooser is picked from the id, not the mode: ids below 6 open the athan
                // chooser, and id 9, for example, opens the pre-notification one. Both choosers
                // get their extras under the athan chooser's keys.
                Intent intent = new Intent(getActivity(), item.getId() < 6 ? ActivitySoundsChoose.class : ActivityPreSoundsChoose.class);
                intent.putExtra(ActivitySoundsChoose.PARAM_PRAYER, item.getName());
                intent.putExtra(ActivitySoundsChoose.PARAM_PRAYER_TYPE, item.getId());
                // Started from the fragment, so the answer comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, ID_SOUND);
            }
        });
        recyclerView.setAdapter(adapterAthanSounds);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.ATHAN_SOUNDS_PAGER);
        // The child fragment manager nests the page fragments in this fragment, so they are
        // removed along with it.
        adapterPagerSounds = new AdapterPagerSounds(getChildFragmentManager(), getActivity(), preNotification);
        viewPager.setAdapter(adapterPagerSounds);
        ((TabLayout) view.findViewById(R.id.ATHAN_SOUNDS_TABS)).setupWithViewPager(viewPager);
        // Starts at 0 because a newly set adapter shows its first page, and no page change is
        // reported for that first page.
        currentPage = 0;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The preview of the page left behind stops.
                adapterPagerSounds.stopPlay(currentPage);
                // Updated after the stop, so the next change stops the page now shown.
                currentPage = position;
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The choice screens answer RESULT_OK on leaving: the rows show the sounds now stored.
        if (requestCode == ID_SOUND && resultCode == Activity.RESULT_OK && adapterAthanSounds != null) {
            adapterAthanSounds.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        if (adapterAthanSounds != null) {
            // Lets the adapter release what it holds. This runs before super, while the view still
            // exists.
            adapterAthanSounds.onDestroy();
        }
        super.onDestroyView();
    }
}
