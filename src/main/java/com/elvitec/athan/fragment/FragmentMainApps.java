/*
 * Lists promoted apps fetched by AsyncGetApps and shows a loading view until the result arrives.
 * Tapping an app opens it if openApp succeeds. Otherwise it opens the app's store page through the
 * app-store link and, if no activity handles that, through the web link.
 */
package com.elvitec.athan.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterApps;
import com.elvitec.athan.async.AsyncGetApps;
import com.elvitec.athan.struct.str_app_promo;

import java.util.List;

public class FragmentMainApps extends Fragment {

    private RecyclerView rvList;
    private LinearLayout progressBar;
    private AdapterApps adapterApps;

    public static FragmentMainApps newInstance() {
        Bundle args = new Bundle();
        FragmentMainApps fragment = new FragmentMainApps();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_apps, null);

        progressBar = (LinearLayout) v.findViewById(R.id.APP_LOADING);
        rvList = (RecyclerView) v.findViewById(R.id.APPS_RECYCLER);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter starts with a null list and is filled by updateList in getApps.
        adapterApps = new AdapterApps(getActivity(), null) {
            @Override
            public void onAppOpen(str_app_promo p) {
                if (getActivity() == null || getActivity().isFinishing()) { return; }
                // When openApp returns false, the store URI is built by appending the package name
                // to the play_store_link_app string.
                if (!((AppAthan) getActivity().getApplication()).getUtils().openApp(p.getPackage_name())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_link_app) + p.getPackage_name())));
                    } catch (ActivityNotFoundException anfe) {
                        // Reached when no activity handles the app-store URI. The package name is
                        // then appended to the web link instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_link_web) + p.getPackage_name())));
                    }
                }
            }
        };
        rvList.setAdapter(adapterApps);

        // Runs each time the view is created, so the list is fetched again after the view is
        // rebuilt.
        getApps();
        return v;
    }

    private void getApps() {
        progressBar.setVisibility(View.VISIBLE);
        new AsyncGetApps(getActivity(), null) {
            @Override
            public void onPostExecute(List<str_app_promo> list) {
                // The result can arrive after the fragment has left its activity.
                if (getActivity() == null || getActivity().isFinishing()) { return; }

                // Four or more apps fixes the list at 368 dp; fewer wrap their content. Example: 3
                // apps gives wrap.
                if (list.size() >= 4) {
                    rvList.getLayoutParams().height = (int) ((AppAthan) getActivity().getApplication()).getUtils().dipToPixels(368);
                } else {
                    rvList.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                // The progress view is hidden only after the adapter holds the new list.
                adapterApps.updateList(list);
                progressBar.setVisibility(View.GONE);
            }
        };
    }
}
