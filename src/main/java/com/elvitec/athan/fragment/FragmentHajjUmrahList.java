/*
 * Shows a titled three-column grid of str_hajj items. Tapping an item opens a FragmentHajjDetail
 * in the HAJJ_FRAGMENT container and adds it to the back stack. newInstance stores the list and
 * the three titles in the arguments, and onCreateView reads them back before building the view, so
 * the fragment must be created through newInstance.
 */
package com.elvitec.athan.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterHajj;
import com.elvitec.athan.struct.str_hajj;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentHajjUmrahList extends Fragment {

    private List<str_hajj> mList;
    private String mTitleEn;
    private String mTitleFr;
    private String mTitleAr;

    /**
     * List and titles travel as arguments, so a fragment recreated by the system has them too.
     */
    public static FragmentHajjUmrahList newInstance(List<str_hajj> list, String titleEn, String titleFr, String titleAr) {
        FragmentHajjUmrahList fragmentHajjUmrahList = new FragmentHajjUmrahList();
        Bundle args = new Bundle();

        // The list is copied into an ArrayList because putSerializable needs a Serializable
        // object. The str_hajj items must be serializable too for the arguments to be saved.
        args.putSerializable("list", new ArrayList<>(list));
        args.putString("titleAr", titleAr);
        args.putString("titleFr", titleFr);
        args.putString("titleEn", titleEn);
        fragmentHajjUmrahList.setArguments(args);

        return fragmentHajjUmrahList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This is an unchecked cast of the ArrayList that newInstance stored.
        mList    = (List<str_hajj>) getArguments().getSerializable("list");
        mTitleAr = getArguments().getString("titleAr");
        mTitleFr = getArguments().getString("titleFr");
        mTitleEn = getArguments().getString("titleEn");

        View view = inflater.inflate(R.layout.fragment_hajj_umrah_list, null);

        int titleId;
        RecyclerView rvHajj;

        titleId = R.id.HAJJ_TITLE;
        rvHajj  = (RecyclerView) view.findViewById(R.id.HAJJ_RECYCLER);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue-Thin.otf");
        TextView title = (TextView) view.findViewById(titleId);
        title.setTypeface(tf);

        // The title defaults to English. It switches to French when the device language is French
        // and to Arabic when the language is "ar", and the Arabic check runs last.
        String str = mTitleEn;

        if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()))
            str = mTitleFr;

        if (Locale.getDefault().getLanguage().equals("ar"))
            str = mTitleAr;

        title.setText(str);

        // The grid has three columns and scrolls vertically.
        rvHajj.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        rvHajj.setAdapter(new AdapterHajj(getActivity(), mList, 0, new AdapterHajj.AdapterInterface() {
            @Override
            public void onOpenMenu(int position, str_hajj list) {
                FragmentHajjDetail fragmentHajjDetail = FragmentHajjDetail.newInstance(list);
                // commitAllowingStateLoss lets the replacement run even after the activity's state
                // has been saved, but the change may then be lost on restore. The "main" back
                // stack entry lets Back return to this list.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.HAJJ_FRAGMENT, fragmentHajjDetail, "main").addToBackStack("main").commitAllowingStateLoss();
            }
        }));

        return view;
    }
}
