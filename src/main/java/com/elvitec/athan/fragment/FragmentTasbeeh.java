/*
 * Builds the tasbeeh screen inside the host activity, which must be ActivityMain. It restyles that
 * activity's toolbar, status view and menu icon. It fills a swipeable pager with one page per
 * entry read from the bundled Tasbeeh plist, and shows a history list from the user database in a
 * RecyclerView. refreshCounts reloads that history: it runs once at creation and again from the
 * child pages after each count change. While the fragment is resumed, the back key pops the main
 * back stack instead of taking the default back action.
 */
package com.elvitec.athan.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.adapter.AdapterPagerTasbeeh;
import com.elvitec.athan.adapter.AdapterTasbeehHistory;
import com.elvitec.athan.struct.str_tasbeeh;
import com.elvitec.athan.struct.str_tasbeeh_count;
import com.elvitec.athan.ui.KKViewPager;
import com.elvitec.athan.ui.KKViewPagerRTL;
import com.elvitec.athan.util.PListParser;
import com.elvitec.athan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class FragmentTasbeeh extends Fragment {

    private AdapterTasbeehHistory adapterTasbeehHistory;

    public FragmentTasbeeh() {
    }

    public static FragmentTasbeeh newInstance() {
        Bundle args = new Bundle();
        FragmentTasbeeh fragment = new FragmentTasbeeh();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Toolbar, status and menu colours are set on every view creation, so the screen restores
        // its own styling whenever it is shown again.
        View v = inflater.inflate(R.layout.fragment_tasbeeh, null);
        getActivity().setTitle(R.string.tasbeeh_title);
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar()
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus()
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);


        FrameLayout PAGER          = (FrameLayout) v.findViewById(R.id.TASBEEH_PAGER);
        ViewPager   pager;
        // The pager is built in code rather than from the layout, so the right-to-left or
        // left-to-right class can be picked at runtime; the explicit id lets the child fragment
        // manager find pager pages.
        if (Utils.isRtl()) {
            pager = new KKViewPagerRTL(getActivity());
        } else {
            pager = new KKViewPager(getActivity());
        }
        pager.setId(R.id.pager);
        PAGER.addView(pager, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RecyclerView RECYCLER  = (RecyclerView) v.findViewById(R.id.TASBEEH_RECYCLER);
        CircleIndicator INDICATOR = (CircleIndicator) v.findViewById(R.id.TASBEEH_INDICATOR);

        RECYCLER.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<str_tasbeeh> list = new ArrayList<>();

        // The plist root is taken to be a list of dictionaries; a key missing from an entry yields
        // a null string, because HashMap.get returns null.
        ArrayList  rootArray  = (ArrayList) new PListParser(getActivity(), "plists/Tasbeeh.plist").root;
        for (int i = 0; i < rootArray.size(); i++) {
            String titleAr        = (String) ((HashMap) rootArray.get(i)).get("TitleAr");
            String titleEn        = (String) ((HashMap) rootArray.get(i)).get("TitleEn");
            String titleFr        = (String) ((HashMap) rootArray.get(i)).get("TitleFr");
            String titlePh        = (String) ((HashMap) rootArray.get(i)).get("TitlePh");
            String descriptionAr = (String) ((HashMap) rootArray.get(i)).get("DescriptionAr");
            String descriptionEn = (String) ((HashMap) rootArray.get(i)).get("DescriptionEn");
            String descriptionFr = (String) ((HashMap) rootArray.get(i)).get("DescriptionFr");
            str_tasbeeh tasbeeh;
            // The constructor takes the phonetic, English, French and Arabic titles in that order,
            // which is not the order they are read in; TitlePh has no matching description.
            tasbeeh = new str_tasbeeh(titlePh, titleEn, titleFr, titleAr, descriptionEn, descriptionFr, descriptionAr);
            list.add(tasbeeh);
        }

        // Pages are built with the child fragment manager, so each FragmentTasbeehPage has this
        // fragment as its parent and can call refreshCounts.
        AdapterPagerTasbeeh adapterPagerTasbeeh = new AdapterPagerTasbeeh(getChildFragmentManager(), list);
        pager.setAdapter(adapterPagerTasbeeh);
        // The cast must match the class created above; both branches test Utils.isRtl(), so they
        // agree as long as it returns the same value within this call.
        if (Utils.isRtl()) {
            ((KKViewPagerRTL) pager).setAnimationEnabled(true);
        } else {
            ((KKViewPager) pager).setAnimationEnabled(true);
        }
        // A 20 dp gap between pages, converted to pixels for the current screen density.
        pager.setPageMargin((int) ((AppAthan) getActivity().getApplication()).getUtils().dipToPixels(20));
        // The indicator is bound after the adapter is set, so it can read the page count.
        INDICATOR.setViewPager(pager);

        // The adapter starts with a null list; refreshCounts supplies the real one straight away.
        adapterTasbeehHistory = new AdapterTasbeehHistory(getActivity(), null);
        RECYCLER.setAdapter(adapterTasbeehHistory);

        refreshCounts();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or it gets no key events
        // for the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Key events can arrive after the fragment is detached; the event is then passed
                // on unhandled.
                if (getActivity() == null) return false;

                // Only ACTION_UP is handled, so one back press pops once rather than on both down
                // and up; returning true consumes it.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    ((ActivityMain) getActivity()).fragmentPopBackStackMain();
                    return true;
                }
                return false;
            }
        });
    }

    public void refreshCounts() {
        // Child page click handlers call this too, so it returns early when there is no live
        // activity.
        if (getActivity() == null || getActivity().isFinishing()) return;
        List<str_tasbeeh_count> tasbeehList;
        // The list the database handler returns replaces the adapter's contents in full.
        tasbeehList = ((AppAthan) getActivity().getApplication()).getDatabaseUserHandler().selectTasbeehOrderDate();
        adapterTasbeehHistory.updateList(tasbeehList);
    }

}
