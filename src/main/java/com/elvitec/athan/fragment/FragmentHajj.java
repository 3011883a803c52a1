/*
 * Builds the top Hajj menu. It reads three plist files, takes the localized title from the first
 * entry of each, and shows those titles as rows in a RecyclerView. Tapping a row replaces the main
 * frame with FragmentHajjDetail for that row's position. Each time the view is built, the toolbar
 * and status bar are set to the primary color with a burger icon. A back key press is passed to
 * ActivityMain.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.adapter.AdapterHajjMain;
import com.elvitec.athan.struct.str_hajj;
import com.elvitec.athan.util.PListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentHajj extends Fragment {

    public static FragmentHajj newInstance() {
        Bundle args = new Bundle();
        FragmentHajj fragment = new FragmentHajj();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hajj, null);

        getActivity().setTitle(R.string.hajj_title);

        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        PListParser parser;
        str_hajj model;
        str_hajj model2;
        List<String> listHajj = new ArrayList<>();

        parser = new PListParser(getActivity(), "plists/Hajj_preparing.plist");
        // The plist root must be an array of dictionaries with string values. Any other shape
        // throws ClassCastException when elements are read, and an empty array makes get(0) throw
        // IndexOutOfBoundsException.
        ArrayList<HashMap<String, String>> items = (ArrayList<HashMap<String, String>>) parser.root;
        // Only entry 0 is read here, the header that FragmentHajjDetail skips. Of its fields, only
        // the getTitleLocale result is kept below.
        model = new str_hajj(items.get(0).get("title en"), items.get(0).get("title fr"), items.get(0).get("title ar"), items.get(0).get("en"), items.get(0).get("fr"), items.get(0).get("ar"), items.get(0).get("img"));

        // Each assignment replaces parser and rebinds items, so the earlier roots are used only
        // through the models already built.
        parser = new PListParser(getActivity(), "plists/Hajj_umrah.plist");
        items = (ArrayList<HashMap<String, String>>) parser.root;
        model2 = new str_hajj(items.get(0).get("title en"), items.get(0).get("title fr"), items.get(0).get("title ar"), items.get(0).get("en"), items.get(0).get("fr"), items.get(0).get("ar"), items.get(0).get("img"));

        parser = new PListParser(getActivity(), "plists/Hajj_hajj.plist");
        items = (ArrayList<HashMap<String, String>>) parser.root;
        str_hajj model3 = new str_hajj(items.get(0).get("title en"), items.get(0).get("title fr"), items.get(0).get("title ar"), items.get(0).get("en"), items.get(0).get("fr"), items.get(0).get("ar"), items.get(0).get("img"));

        // Row order must match the switch in FragmentHajjDetail: position 0 loads the preparing
        // plist, 1 the umrah plist and 2 the hajj plist.
        listHajj.add(model.getTitleLocale());
        listHajj.add(model2.getTitleLocale());
        listHajj.add(model3.getTitleLocale());

        RecyclerView rvList = (RecyclerView) v.findViewById(R.id.HAJJ_RECYCLER);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The anonymous subclass supplies onOpen, where p is the tapped row index, 0 to 2 for the
        // three titles added above.
        rvList.setAdapter(new AdapterHajjMain(getActivity(), listHajj) {
            @Override
            public void onOpen(int p) {
                // The detail is added to the back stack under the name "f_pro", so popping returns
                // to this list. commitAllowingStateLoss commits even after state is saved, but the
                // change can be lost if the activity is restored.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.MAIN_FRAME, FragmentHajjDetail.newInstance(p), "f_pro")
                        .addToBackStack("f_pro")
                        .commitAllowingStateLoss();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable in touch mode and hold focus, or key events never reach the
        // OnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP turns one press into one pop, not one for down and
                // one for up. Returning true consumes the key so default back handling does not
                // also run. Every other key returns false.
                if (getActivity() != null && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    ((ActivityMain) getActivity()).fragmentPopBackStackMain();
                    return true;
                }
                return false;
            }
        });
    }
}
