/*
 * Shows a three-column grid of wallpapers fetched from a server and opens a preview screen when
 * one is tapped. onCreateView gives the adapter an empty list and calls getWallpapers. A
 * background task there calls ApiServer off the main thread. Back on the main thread, it keeps
 * only the entries for the current device type and passes them to the adapter through updateList.
 */
package com.elvitec.athan.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityBackgroundPreview;
import com.elvitec.athan.adapter.AdapterWallpapers;
import com.elvitec.athan.struct.str_api_wallpaper;
import com.elvitec.athan.struct.str_api_wallpapers;
import com.elvitec.athan.utils.ApiServer;
import com.elvitec.athan.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the wallpapers loaded from the server
 */

public class FragmentWallpapersServer extends Fragment {

    private List<str_api_wallpaper> items;
    private AdapterWallpapers adapterWallpapers;

    /**
     * The argument bundle is always empty, so the fragment carries no saved state of its own.
     */
    public static FragmentWallpapersServer newInstance() {
        Bundle args = new Bundle();
        FragmentWallpapersServer fragment = new FragmentWallpapersServer();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent passed, layout parameters from the container are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.fragment_wallpaers, null);

        RecyclerView recyclerViewWps;

        recyclerViewWps = (RecyclerView) view.findViewById(R.id.RECYCLER);
        // The span count of 3 matches the 3 given to the adapter below.
        recyclerViewWps.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Starts empty; it is shown until the server response replaces the adapter's contents.
        items = new ArrayList<str_api_wallpaper>();
        adapterWallpapers = new AdapterWallpapers(getActivity(), items, 3, 0, new AdapterWallpapers.AdapterInterface() {
            @Override
            public void onClick(str_api_wallpaper item) {
                ActivityBackgroundPreview.startActivity(getActivity(), item);
            }
        });
        recyclerViewWps.setAdapter(adapterWallpapers);

        // The fetch runs each time the view is created, so a recreated view loads the list again.
        getWallpapers();

        return view;
    }

    private void getWallpapers() {
        // Runs on the thread pool rather than the default serial executor, so other AsyncTasks in
        // the app do not queue behind this request.
        new AsyncTask<Void, Void, str_api_wallpapers>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected str_api_wallpapers doInBackground(Void... params) {
                // If this returns null, onPostExecute leaves the grid unchanged.
                return new ApiServer(getActivity()).getWallpapers();
            }

            @Override
            protected void onPostExecute(str_api_wallpapers str_api_wallpapersAll) {
                super.onPostExecute(str_api_wallpapersAll);
                // Stops when the fragment is detached, the activity is closing or the fetch
                // failed; in each case the grid keeps its current contents.
                if (getActivity() == null || getActivity().isFinishing() || str_api_wallpapersAll == null)
                    return;

                boolean isTablet = new Utils(getActivity()).isTablet();

                // keep only the wallpapers made for this device type
                List<str_api_wallpaper> items = new ArrayList<str_api_wallpaper>();
                // Example: entries with types "iPad", "iPhone", "iPad" give the first and third on
                // a tablet and only the second on a phone; any other type is dropped on both.
                for (int i = 0; i < str_api_wallpapersAll.getWallpaper().size(); i++) {
                    if (isTablet && str_api_wallpapersAll.getWallpaper().get(i).getType().equals("iPad"))
                        items.add(str_api_wallpapersAll.getWallpaper().get(i));
                    if (!isTablet && str_api_wallpapersAll.getWallpaper().get(i).getType().equals("iPhone"))
                        items.add(str_api_wallpapersAll.getWallpaper().get(i));
                }

                // The local list shadows the field, so the adapter gets this new list and the
                // field keeps the empty one.
                adapterWallpapers.updateList(items);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
