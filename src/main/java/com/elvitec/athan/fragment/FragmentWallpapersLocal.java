/*
 * Shows wallpapers saved by the app in a three-column grid and opens a preview when one is tapped.
 * onCreateView builds an empty adapter and calls getLocalPicture, which either asks for write
 * storage permission or scans the app's wallpaper folder on external storage for png and jpg
 * files. When permission is granted later, onRequestPermissionsResult calls getLocalPicture again
 * so the scan runs then.
 */
package com.elvitec.athan.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityBackgroundPreview;
import com.elvitec.athan.adapter.AdapterWallpapers;
import com.elvitec.athan.struct.str_api_wallpaper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentWallpapersLocal extends Fragment {

    // Adapter
    private AdapterWallpapers adapterWallpapers;

    // Attr
    private List<str_api_wallpaper> items;

    // PERMISSIONS
    private final int PERMISSION_WRITE_EXTERNAL_STORAGE = 56;

    public static FragmentWallpapersLocal newInstance() {
        Bundle arg = new Bundle();

        FragmentWallpapersLocal fragment = new FragmentWallpapersLocal();
        fragment.setArguments(arg);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaers, null);

        RecyclerView RECYCLER = (RecyclerView) view.findViewById(R.id.RECYCLER);
        // The grid shows three items per row.
        RECYCLER.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        items = new ArrayList<>();
        adapterWallpapers = new AdapterWallpapers(getActivity(), items, 3, 0, new AdapterWallpapers.AdapterInterface() {
            @Override
            public void onClick(str_api_wallpaper api) {
                ActivityBackgroundPreview.startActivity(getActivity(), api);
            }
        });
        RECYCLER.setAdapter(adapterWallpapers);

        getLocalPicture();

        return view;
    }


    private void getLocalPicture() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Without permission nothing is listed yet, and the grid stays empty until the
            // permission result arrives.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            // The folder path is the external storage root with the storage_app_dir_wallpaper
            // string appended directly, so that string has to begin with a path separator.
            String path_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_wallpaper);
            File directory = new File(path_dir);
            File[] files = directory.listFiles();

            // listFiles returns null when the folder is missing or unreadable; the adapter is then
            // updated with an empty list.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Names are lowercased with Locale.ENGLISH before the extension check, so the
                    // result does not depend on the device language. For example, "Sky.JPG"
                    // matches, while "sky.jpeg" does not.
                    if (files[i].getName().toLowerCase(Locale.ENGLISH).endsWith(".png") ||
                            files[i].getName().toLowerCase(Locale.ENGLISH).endsWith(".jpg")) {
                        // Only the file name is stored in the item; the folder path is not kept.
                        items.add(new str_api_wallpaper(files[i].getName()));
                    }
                }
            }
            adapterWallpapers.updateList(items);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // The scan is retried only when write storage is granted; on denial the grid stays
                // empty.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            getLocalPicture();
                    }
                }
                return;
            }
        }
    }

}
