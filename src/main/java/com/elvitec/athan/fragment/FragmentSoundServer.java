/*
 * Lists downloadable sounds fetched from the server after a default entry, and drives their
 * download, cancellation and removal. onCreateView builds the adapter, whose callbacks either send
 * a "cmd_add" or "cmd_sub" command with the song to ServiceDownload or delete the stored file, and
 * then starts an AsyncTask that appends the server list. Downloads need write storage permission:
 * downloadSong keeps the pending song in saveSong and requests permission, and
 * onRequestPermissionsResult retries it when permission is granted. A receiver registered in
 * onCreate forwards download progress broadcasts to the adapter until onDestroy unregisters it.
 */
package com.elvitec.athan.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterApiSounds;
import com.elvitec.athan.service.ServiceDownload;
import com.elvitec.athan.struct.str_api_sound;
import com.elvitec.athan.struct.str_api_sounds;
import com.elvitec.athan.utils.ApiServer;
import com.elvitec.athan.util.Preference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentSoundServer extends Fragment {

    // Attr
    private List<str_api_sound> sounds;
    /**
     * The song waiting for the storage permission result. It is set only when downloadSong has to
     * ask, and onRequestPermissionsResult reads it back.
     */
    private str_api_sound saveSong;

    // Receiver
    private BroadcastReceiver commandReceiver;

    // Adapter
    private AdapterApiSounds adapterSounds;

    // PERMISSIONS
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE = 23;

    public static FragmentSoundServer newInstance(boolean isPreNotification) {
        Bundle arg = new Bundle();
        arg.putBoolean("PARMA_PRE", isPreNotification);

        FragmentSoundServer fragment = new FragmentSoundServer();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter("dwnl_act");
        commandReceiver = new CommandReceiver();
        getActivity().registerReceiver(commandReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaers, null);

        boolean isPreNotification = getArguments().getBoolean("PARMA_PRE", false);

        RecyclerView RECYCLER = (RecyclerView) view.findViewById(R.id.RECYCLER);
        RECYCLER.setLayoutManager(new LinearLayoutManager(getActivity()));

        Preference preference = new Preference(getContext());
        sounds = new ArrayList<>();
        // Starts the list with a default entry, named after the user's default song or, in
        // pre-notification mode, the sound_input string. Server sounds are appended after it.
        if (!isPreNotification) {
            sounds.add(new str_api_sound(preference.getSongDefaultName(), "", "", "", getString(R.string.sound_default), "", "", ""));
        } else
            sounds.add(new str_api_sound(getString(R.string.sound_input), "", "", "", getString(R.string.sound_default), "", "", ""));

        adapterSounds = new AdapterApiSounds(getActivity(), sounds, isPreNotification, new AdapterApiSounds.DialogInterface() {
            @Override
            public void onDownload(str_api_sound sound) {
                downloadSong(sound);
            }

            @Override
            public void onCancel(str_api_sound sound) {
                // Cancellation goes through the same download service, using the "cmd_sub" command
                // with the song in the "p_song" extra.
                Intent intent = new Intent("com.elvitec.athan.service");
                intent.setClass(getActivity(), ServiceDownload.class);
                intent.putExtra("cmd", "cmd_sub");
                intent.putExtra("p_song", sound);
                getActivity().startService(intent);
            }

            @Override
            public void onRemove(str_api_sound sound) {
                // A file is deleted only when the song is present on storage. Its full link is
                // "file://" and the path, which may hold spaces.
                if (sound.isSdCard(getActivity(), false)) {
                    File file = new File(sound.getFullLinks(getActivity(), false).replace("file://", ""));
                    file.delete();
                }
            }

        });
        RECYCLER.setAdapter(adapterSounds);

        getSounds();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapterSounds != null)
            adapterSounds.onDestroy();

        try {
            // Unregister failures are only printed, so destruction continues.
            getActivity().unregisterReceiver(commandReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlay() {
        if (adapterSounds != null) {
            adapterSounds.onStopPlay();
        }
    }

    private void getSounds() {
        new AsyncTask<Void, Void, str_api_sounds>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected str_api_sounds doInBackground(Void... params) {
                // Runs off the main thread. The result may be null, and onPostExecute ignores that
                // case.
                return new ApiServer(getActivity()).getSounds();
            }

            @Override
            protected void onPostExecute(str_api_sounds sounds) {
                super.onPostExecute(sounds);
                // The task may finish after the user has left, so results are dropped when the
                // fragment has no activity or it is finishing, or when the call returned null.
                // Server sounds are appended to the same list the adapter holds, which keeps the
                // default entry first.
                if (getActivity() != null && !getActivity().isFinishing() && sounds != null) {
                    FragmentSoundServer.this.sounds.addAll(sounds.getSound());
                    adapterSounds.updateList(FragmentSoundServer.this.sounds);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void downloadSong(str_api_sound song) {
        // Without permission, the song is parked in saveSong and the request is made from the
        // fragment, so the result arrives at this fragment's onRequestPermissionsResult. With
        // permission, the service is started with "cmd_add" and the song.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            this.saveSong = song;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE);
        } else {
            Intent intent = new Intent("com.elvitec.athan.service");
            intent.setClass(getActivity(), ServiceDownload.class);
            intent.putExtra("cmd", "cmd_add");
            intent.putExtra("p_song", song);
            getActivity().startService(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_SAVE: {
                // Permissions and grant results are parallel arrays. The pending song is retried
                // only when write storage is granted, and a denial leaves it unsent. A cancelled
                // request delivers empty arrays, so the loop does nothing.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            downloadSong(saveSong);
                    }
                }
                return;
            }
        }
    }


    //
    // !- Receiver -!
    //
    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String command = intent.getStringExtra("dwnl_cmd");

                if (command != null && command.equals("dwnl_cmd_dwnl")) {
                    Log.i("SalatReceiver", "!");
                    // Each progress broadcast carries the url, progress and max, and the adapter
                    // receives all three to update its download display. Any exception while
                    // handling a broadcast is swallowed by the catch below.
                    int progress = intent.getIntExtra("dwnl_progress", 0);
                    int max = intent.getIntExtra("dwnl_max", 0);
                    String url = intent.getStringExtra("dwnl_url");

                    if (adapterSounds != null) {
                        Log.i("adapterTabListen", "!");
                        adapterSounds.updateDownload(url, progress, max);
                    }
                }

            } catch (Exception ignore) {
            }
        }
    }
}
