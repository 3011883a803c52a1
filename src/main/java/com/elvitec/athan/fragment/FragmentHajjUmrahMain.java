/*
 * Shows the hajj and umrah home screen with three tappable sections and opens a detail list for
 * whichever one is tapped. onCreateView inflates the layout, applies one thin typeface loaded from
 * assets to eight text views, and attaches a click listener to each section layout. Every listener
 * follows the same path: it parses one plist XML resource into a list of string maps and turns
 * each map into a str_hajj entry. It then takes the section titles from the first map and swaps
 * FragmentHajjUmrahList into the HAJJ_FRAGMENT container through the activity's fragment manager,
 * adding a back stack entry.
 */
package com.elvitec.athan.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_hajj;
import com.elvitec.athan.utils.ParsePlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentHajjUmrahMain extends Fragment {

    /**
     * The arguments bundle is empty; setting it means getArguments() on this fragment returns a
     * bundle rather than null.
     */
    public static FragmentHajjUmrahMain newInstance() {
        Bundle args = new Bundle();
        FragmentHajjUmrahMain fragment = new FragmentHajjUmrahMain();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout attributes on the root view are not resolved
        // against the container and the view is not attached here; the fragment manager attaches
        // the returned view.
        View view = inflater.inflate(R.layout.fragment_hajj_umrah, null);

        // The font is read from the app assets each time the view is created, and createFromAsset
        // throws if the file is not found, so the font has to ship under assets/fonts.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeue-Thin.otf");

        LinearLayout LAY_HAJJ_PREPARING = (LinearLayout) view.findViewById(R.id.HAJJ_PREPARING);
        LinearLayout LAY_HAJJ_UMRAH = (LinearLayout) view.findViewById(R.id.HAJJ_UMRAH);
        LinearLayout LAY_HAJJ_ = (LinearLayout) view.findViewById(R.id.HAJJ_HAJJ);


        TextView VAL_HAJJ_PREPARING_NAME = (TextView) view.findViewById(R.id.HAJJ_PREPARING_NOM);
        TextView VAL_HAJJ_UMRAH_NAME = (TextView) view.findViewById(R.id.HAJJ_UMRAH_NOM);
        TextView VAL_HAJJ_HAJJ_NAME = (TextView) view.findViewById(R.id.HAJJ_HAJJ_NOM);

        TextView VAL_HAJJ_PREPARING_DESC = (TextView) view.findViewById(R.id.HAJJ_PREPARING_NAME);
        TextView VAL_HAJJ_UMRAH_DESC = (TextView) view.findViewById(R.id.HAJJ_UMRAH_NAME);
        TextView VAL_HAJJ_HAJJ_DESC = (TextView) view.findViewById(R.id.HAJJ_HAJJ_NAME);

        TextView VAL_HAJJ_UMRAH_TITLE = (TextView) view.findViewById(R.id.HAJJ_UMRAH_TITLE);
        TextView VAL_HAJJ_HAJJ_TITLE = (TextView) view.findViewById(R.id.HAJJ_HAJJ_TITLE);


        VAL_HAJJ_PREPARING_NAME.setTypeface(typeface);
        VAL_HAJJ_UMRAH_NAME.setTypeface(typeface);
        VAL_HAJJ_HAJJ_NAME.setTypeface(typeface);

        VAL_HAJJ_PREPARING_DESC.setTypeface(typeface);
        VAL_HAJJ_UMRAH_DESC.setTypeface(typeface);
        VAL_HAJJ_HAJJ_DESC.setTypeface(typeface);

        VAL_HAJJ_UMRAH_TITLE.setTypeface(typeface);
        VAL_HAJJ_HAJJ_TITLE.setTypeface(typeface);


        // Opens the preparation section from R.xml.hajj_preparing. Each map becomes one str_hajj
        // with the titles in English, French and Arabic, then the body texts in the same language
        // order, then the image key. A key absent from a map yields null for that field.
        LAY_HAJJ_PREPARING.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<str_hajj> listProduct = new ArrayList<>();
                ParsePlist parsePlist = new ParsePlist(getActivity(), R.xml.hajj_preparing);

                List<HashMap<String, String>> list = parsePlist.getProductsPlistValues();

                // The section titles come only from the first parsed entry, so the plist must hold
                // at least one entry; with an empty list get(0) throws before any navigation
                // happens.
                String title_ar = list.get(0).get("title section ar");
                String title_en = list.get(0).get("title section en");
                String title_fr = list.get(0).get("title section fr");

                for (int i = 0; i < list.size(); i++) {

                    listProduct.add(new str_hajj(
                            list.get(i).get("title en"),
                            list.get(i).get("title fr"),
                            list.get(i).get("title ar"),
                            list.get(i).get("en"),
                            list.get(i).get("fr"),
                            list.get(i).get("ar"),
                            list.get(i).get("img")
                    ));
                }


                // The list fragment receives every parsed entry plus the section title in English,
                // French and Arabic order.
                FragmentHajjUmrahList fragmentHajjUmrahList = FragmentHajjUmrahList.newInstance(listProduct, title_en, title_fr, title_ar);

                FragmentManager FM = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = FM.beginTransaction();
                // replace removes whatever fragment is in HAJJ_FRAGMENT and shows the list, and
                // addToBackStack lets the back button restore the previous fragment.
                // commitAllowingStateLoss commits even after the activity state was saved,
                // accepting that this transaction may be lost on restore instead of throwing.
                fragmentTransaction.replace(R.id.HAJJ_FRAGMENT, fragmentHajjUmrahList, "main").addToBackStack("main").commitAllowingStateLoss();
            }
        });


        // Same flow as the preparation section, reading R.xml.hajj_umrah instead.
        LAY_HAJJ_UMRAH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<str_hajj> listProduct = new ArrayList<>();
                ParsePlist parsePlist = new ParsePlist(getActivity(), R.xml.hajj_umrah);

                List<HashMap<String, String>> list = parsePlist.getProductsPlistValues();

                String title_ar = list.get(0).get("title section ar");
                String title_en = list.get(0).get("title section en");
                String title_fr = list.get(0).get("title section fr");

                for (int i = 0; i < list.size(); i++) {

                    listProduct.add(new str_hajj(
                            list.get(i).get("title en"),
                            list.get(i).get("title fr"),
                            list.get(i).get("title ar"),
                            list.get(i).get("en"),
                            list.get(i).get("fr"),
                            list.get(i).get("ar"),
                            list.get(i).get("img")
                    ));
                }


                FragmentHajjUmrahList fragmentHajjUmrahList = FragmentHajjUmrahList.newInstance(listProduct, title_en, title_fr, title_ar);

                FragmentManager FM = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = FM.beginTransaction();
                fragmentTransaction.replace(R.id.HAJJ_FRAGMENT, fragmentHajjUmrahList, "main").addToBackStack("main").commitAllowingStateLoss();
            }
        });


        // Same flow again for the hajj section, reading R.xml.hajj_hajj.
        LAY_HAJJ_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<str_hajj> listProduct = new ArrayList<>();
                ParsePlist parsePlist = new ParsePlist(getActivity(), R.xml.hajj_hajj);

                List<HashMap<String, String>> list = parsePlist.getProductsPlistValues();

                String title_ar = list.get(0).get("title section ar");
                String title_en = list.get(0).get("title section en");
                String title_fr = list.get(0).get("title section fr");

                for (int i = 0; i < list.size(); i++) {

                    listProduct.add(new str_hajj(
                            list.get(i).get("title en"),
                            list.get(i).get("title fr"),
                            list.get(i).get("title ar"),
                            list.get(i).get("en"),
                            list.get(i).get("fr"),
                            list.get(i).get("ar"),
                            list.get(i).get("img")
                    ));
                }


                FragmentHajjUmrahList fragmentHajjUmrahList = FragmentHajjUmrahList.newInstance(listProduct, title_en, title_fr, title_ar);

                FragmentManager FM = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = FM.beginTransaction();
                fragmentTransaction.replace(R.id.HAJJ_FRAGMENT, fragmentHajjUmrahList, "main").addToBackStack("main").commitAllowingStateLoss();
            }
        });


        return view;
    }
}
