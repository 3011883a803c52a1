/*
 * Shows the steps of one Hajj section as a list, or a single step on its own. The "pos" argument
 * picks the plist: 0 for preparing, 1 for umrah, any other value for hajj. Every entry after the
 * header becomes a str_hajj row for AdapterHajj. A serialized "step" argument, when present,
 * replaces those rows and supplies the title. The toolbar is styled as in FragmentHajj, but the
 * menu icon animates to an arrow.
 */
package com.elvitec.athan.fragment;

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
import com.elvitec.athan.adapter.AdapterHajj;
import com.elvitec.athan.struct.str_hajj;
import com.elvitec.athan.util.PListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentHajjDetail extends Fragment {

    /**
     * pos is read back in onCreateView. Values above 1 and negative values both fall to the hajj
     * plist.
     */
    public static FragmentHajjDetail newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        FragmentHajjDetail fragment = new FragmentHajjDetail();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One step alone, as the tiles of FragmentHajjUmrahList open it.
     */
    public static FragmentHajjDetail newInstance(str_hajj step) {
        // No "pos" is stored here, so onCreateView reads the default 0 and parses the preparing
        // plist before the step replaces its rows.
        Bundle args = new Bundle();
        args.putSerializable("step", step);
        FragmentHajjDetail fragment = new FragmentHajjDetail();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hajj, null);

        String title;
        PListParser parser;

        // The default 0 covers bundles built with a step. Example: pos 2 or pos 5 both reach
        // default and load Hajj_hajj.plist with the hajj_hajj title.
        switch (getArguments().getInt("pos", 0)) {
            case 0:
                title = getString(R.string.hajj_preparing);
                parser = new PListParser(getActivity(), "plists/Hajj_preparing.plist");
                break;
            case 1:
                title = getString(R.string.hajj_umrah);
                parser = new PListParser(getActivity(), "plists/Hajj_umrah.plist");
                break;
            default:
                title = getString(R.string.hajj_hajj);
                parser = new PListParser(getActivity(), "plists/Hajj_hajj.plist");
                break;
        }

        List<str_hajj> listHajj = new ArrayList<>();
        // Same cast rule as in FragmentHajj. A plist holding only its header leaves listHajj
        // empty.
        ArrayList<HashMap<String, String>> items = (ArrayList<HashMap<String, String>>) parser.root;

        // the first entry is the section header, details start at index 1
        for (int i = 1; i < items.size(); i++) {
            // A key missing from an entry gives a null field, because HashMap.get returns null for
            // an absent key.
            str_hajj model = new str_hajj(items.get(i).get("title en"), items.get(i).get("title fr"), items.get(i).get("title ar"), items.get(i).get("en"), items.get(i).get("fr"), items.get(i).get("ar"), items.get(i).get("img"));
            listHajj.add(model);
        }

        // A single step takes the place of its section's list.
        str_hajj step = (str_hajj) getArguments().getSerializable("step");
        // getSerializable returns null when the key is missing, which is always the case for
        // fragments built from a position.
        if (step != null) {
            title = step.getTitleLocale();
            listHajj.clear();
            listHajj.add(step);
        }

        // The title is set after the step check, so a step's own title wins over the section
        // title.
        getActivity().setTitle(title);

        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);

        RecyclerView rvList = (RecyclerView) v.findViewById(R.id.HAJJ_RECYCLER);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the same list object built above.
        rvList.setAdapter(new AdapterHajj(getActivity(), listHajj));

        return v;
    }
}
