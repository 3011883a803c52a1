/*
 * Lists the sounds already downloaded to the device, headed by a default entry, and refreshes that
 * list when a download finishes. onCreate registers a receiver for "dwnl_act" broadcasts, and
 * onCreateView reads the pre-notification flag, builds the adapter with empty download, cancel and
 * remove callbacks, and loads the list. getSounds reads downloaded songs from the download
 * database, deletes the records whose file is no longer on storage, and prepends the default
 * entry. The receiver reruns getSounds when a save completes, and onDestroy releases the adapter
 * and unregisters the receiver.
 */
package com.elvitec.athan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterApiSounds;
import com.elvitec.athan.struct.str_api_sound;
import com.elvitec.athan.utils.DatabaseDownloadHandler;
import com.elvitec.athan.util.Preference;

import java.util.ArrayList;
import java.util.List;

public class FragmentSoundLocal extends Fragment {

    // PARAMS
    private boolean isPreNotification;

    private AdapterApiSounds adapterSounds;
    private List<str_api_sound> sounds;

    private BroadcastReceiver commandReceiver;

    public static FragmentSoundLocal newInstance(boolean isPreNotification) {
        Bundle arg = new Bundle();
        arg.putBoolean("PARMA_PRE", isPreNotification);

        FragmentSoundLocal fragment = new FragmentSoundLocal();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter("dwnl_act");
        commandReceiver = new CommandReceiver();
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives for the
        // whole fragment lifetime rather than only while its view exists.
        getActivity().registerReceiver(commandReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaers, null);

        isPreNotification = getArguments().getBoolean("PARMA_PRE", false);

        RecyclerView RECYCLER = (RecyclerView) view.findViewById(R.id.RECYCLER);
        RECYCLER.setLayoutManager(new LinearLayoutManager(getActivity()));

        Preference preference = new Preference(getContext());
        sounds = new ArrayList<>();
        // The placeholder list shown before getSounds runs. With the flag off, the default entry
        // is named after the user's default song; with it on, it uses the sound_input string.
        if (!isPreNotification) {
            sounds.add(new str_api_sound(preference.getSongDefaultName(), "", "", "", getString(R.string.sound_default), "", "", ""));
        } else
            sounds.add(new str_api_sound(getString(R.string.sound_input), "", "", "", getString(R.string.sound_default), "", "", ""));


        // The callbacks are empty, so download, cancel and remove actions reported by the adapter
        // have no effect in this fragment.
        adapterSounds = new AdapterApiSounds(getActivity(), sounds, isPreNotification, new AdapterApiSounds.DialogInterface() {
            @Override
            public void onDownload(str_api_sound sound) {

            }

            @Override
            public void onCancel(str_api_sound sound) {

            }

            @Override
            public void onRemove(str_api_sound sound) {
            }
        });
        RECYCLER.setAdapter(adapterSounds);

        getSounds();
        return view;
    }

    public void stopPlay() {
        if (adapterSounds != null) {
            adapterSounds.onStopPlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapterSounds != null)
            adapterSounds.onDestroy();

        try {
            // Any failure while unregistering is only printed, so destruction continues.
            getActivity().unregisterReceiver(commandReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSounds() {
        DatabaseDownloadHandler db = DatabaseDownloadHandler.newInstance(getContext());
        if (!db.isOpen())
            db.open();

        sounds.clear();
        sounds.addAll(db.selectSong(DatabaseDownloadHandler.song.DWN));

        // Records whose file is missing are removed from both the database and the list. After
        // remove(i) the next item shifts into index i, so i-- makes the loop check it: with [A, B]
        // and A missing, A is removed, i goes to -1 and then back to 0, and B is checked.
        for (int i = 0; i < sounds.size(); i++) {
            if (!sounds.get(i).isSdCard(getActivity(), false)) {
                db.removeSong(sounds.get(i), DatabaseDownloadHandler.song.DWN);
                sounds.remove(i);
                i--;
            }
        }

        Preference preference = new Preference(getContext());
        // The default entry is added after filtering, so the storage check never sees it and it
        // always sits at position 0.
        sounds.add(0, new str_api_sound(isPreNotification ? getString(R.string.sound_input) : preference.getSongDefaultName(), "", "", "", getString(R.string.sound_default), "", "", ""));

        adapterSounds.updateList(sounds);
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
                    // A finished save is signalled by a max of Integer.MAX_VALUE with progress
                    // equal to it, so ordinary progress updates do not rebuild the list. Missing
                    // extras default to 0, which never matches.
                    int progress = intent.getIntExtra("dwnl_progress", 0);
                    int max = intent.getIntExtra("dwnl_max", 0);

                    /** Check if song saved complete **/
                    if (max == Integer.MAX_VALUE && progress == max) {
                        getSounds();
                    }
                }

            } catch (Exception ignore) {
            }
        }
    }
}
