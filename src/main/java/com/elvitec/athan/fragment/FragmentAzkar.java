/*
 * Loads the azkar entries from a bundled plist when the view is built and sorts them by their
 * numeric id into three lists: before, during and after. The "before" list is shown first in a
 * RecyclerView. A text view in the toolbar opens a popup that swaps the adapter's data to another
 * list and relabels itself. onCreateView must run before the popup is used, because it creates the
 * adapter and the lists the popup reads. While the fragment is resumed, the back key pops
 * ActivityMain's back stack.
 */
package com.elvitec.athan.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.adapter.AdapterAzkar;
import com.elvitec.athan.struct.str_azkar;
import com.elvitec.athan.util.PListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentAzkar extends Fragment {
    
    /**
     * Created in onCreateView; the popup handler in onCreateOptionsMenu swaps its data, so it must
     * exist before any popup item is chosen.
     */
    private AdapterAzkar adapterAzkar;
    /**
     * Entries whose plist id is 0; this is the list shown first, to match the toolbar label's
     * initial text.
     */
    private List<str_azkar> before;
    /**
     * Entries whose plist id is 1.
     */
    private List<str_azkar> during;
    /**
     * Entries whose plist id is 2.
     */
    private List<str_azkar> after;
    
    public static FragmentAzkar newInstance() {
        
        Bundle args = new Bundle();
        
        FragmentAzkar fragment = new FragmentAzkar();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or by earlier fragments, so only this screen's azkar
        // menu shows in the toolbar.
        menu.clear();
        inflater.inflate(R.menu.azkar, menu);
        
        MenuItem item = menu.findItem(R.id.ITEM_AZKAR);
        // The menu item's action view contains a TextView that acts as a drop-down label. Its text
        // always names the list the adapter currently shows.
        final TextView tvItem = (TextView) item.getActionView().findViewById(R.id.ITEM_ARROW);
        tvItem.setText(getString(R.string.azkar_before));
        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View anchor) {
                
                // The click can arrive while the fragment is detached or its activity is closing;
                // building a popup on a missing context would fail, so it returns early.
                if (getActivity() == null || getActivity().isFinishing()) return;
                
                ContextThemeWrapper wrapper;
                // Wrapping the activity context applies the PopupMenuLight style to the popup
                // without changing the activity's own theme.
                wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenuLight);
                
                PopupMenu popup = new PopupMenu(wrapper, anchor);
                popup.inflate(R.menu.azkar_items);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each choice updates the label and the adapter's list together, so the
                        // label and the list stay in step; an unknown item id changes neither.
                        switch (item.getItemId()) {
                            
                            case R.id.action_before:
                                tvItem.setText(R.string.azkar_before);
                                adapterAzkar.updateList(before);
                                break;
                            
                            case R.id.action_during:
                                tvItem.setText(R.string.azkar_during);
                                adapterAzkar.updateList(during);
                                break;
                            
                            case R.id.action_after:
                                tvItem.setText(R.string.azkar_after);
                                adapterAzkar.updateList(after);
                                break;
                        }
                        
                        return false;
                    }
                });
                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                    }
                });
                popup.show();
            }
        });
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_azkar, null);
        
        getActivity().setTitle(R.string.menu_azkar);
        
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(0xFFFFFFFF);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(0xFFFFFFFF);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);
        // Without this flag the framework never calls onCreateOptionsMenu, and the list switcher
        // would not appear.
        setHasOptionsMenu(true);
        
        RecyclerView azkarRecycler = (RecyclerView) view.findViewById(R.id.AZKAR_RECYCLER);
        azkarRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The lists are rebuilt on each onCreateView, so recreating the view parses the plist
        // again instead of appending to old entries.
        before = new ArrayList<>();
        during = new ArrayList<>();
        after = new ArrayList<>();
        
        PListParser pListParser = new PListParser(getActivity(), "plists/Azkar.plist");
        
        // The plist root is treated as a list of string maps, with one map per entry.
        ArrayList<HashMap<String, String>> mapArray = (ArrayList<HashMap<String, String>>) pListParser.root;
        for (int i = 0; i < mapArray.size(); i++) {
            // Integer.parseInt throws NumberFormatException if "id" is missing or not numeric,
            // which would abort building the view.
            final int id = Integer.parseInt(mapArray.get(i).get("id"));
            String title = mapArray.get(i).get("title");
            String ph = mapArray.get(i).get("ph");
            String ar = mapArray.get(i).get("ar");
            String fr = mapArray.get(i).get("fr");
            String en = mapArray.get(i).get("en");
            
            // The id picks the section; an entry with id "1" goes to during. Any id other than 0,
            // 1 or 2 is silently dropped.
            switch (id) {
                case 0:
                    // The constructor takes the languages in the order ar, en, fr, ph, which
                    // differs from the order they are read above.
                    before.add(new str_azkar(id, title, ar, en, fr, ph));
                    break;
                case 1:
                    during.add(new str_azkar(id, title, ar, en, fr, ph));
                    break;
                case 2:
                    after.add(new str_azkar(id, title, ar, en, fr, ph));
                    break;
            }
        }
        
        // Starts on "before", matching the label text set in onCreateOptionsMenu.
        adapterAzkar = new AdapterAzkar(getActivity(), before);
        azkarRecycler.setAdapter(adapterAzkar);
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The root view only receives key events while it is focusable and holds focus, so both
        // calls are needed for the back-key listener to fire.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (getActivity() != null) {
                    // Only the key-up event pops the stack, so one press acts once; the matching
                    // key-down falls through and returns false.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            
                            ((ActivityMain) getActivity()).fragmentPopBackStackMain();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }
}
