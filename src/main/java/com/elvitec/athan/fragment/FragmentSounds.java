/*
 * Shows a screen for picking the call-to-prayer sound for each prayer, previewing it and
 * downloading server sounds to external storage. onCreateView builds the list from three bundled
 * raw sounds plus any server sounds, wires the adapter, the play button and an AudioPlayer, then
 * registers a receiver for download progress. Choosing a sound writes its file or resource name
 * and title into Preference under the prayer type picked in the toolbar popup, and refreshAudio
 * reloads the player from those stored values. Downloads run on a plain thread and post their
 * results back through handler. onDestroyView releases the player and the receiver.
 */
package com.elvitec.athan.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.adapter.AdapterSounds;
import com.elvitec.athan.async.AsyncGetSounds;
import com.elvitec.athan.struct.str_api_sound;
import com.elvitec.athan.struct.str_sound;
import com.elvitec.athan.util.AudioPlayer;
import com.elvitec.athan.util.Download;
import com.elvitec.athan.util.Preference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentSounds extends Fragment {
    private ImageView ivPlay;
    private ProgressBar spSeek;
    private TextView tvTimeCurrent;
    private TextView tvTimeMax;
    private AudioPlayer audioPlayer;
    private AdapterSounds adapterSounds;
    /**
     * Prayer type whose sound is being shown and edited; set to Fajr in onCreateView and again in
     * onCreateOptionsMenu, and changed by the toolbar popup.
     */
    private Preference.prayer_type type;
    private List<str_sound> soundsList;
    private BroadcastReceiver commandReceiver;
    private ProgressDialog progressDialog;
    private TextView tvName;
    /**
     * Sound saved while storage permission is asked for, so onRequestPermissionsResult can retry
     * its download.
     */
    private str_sound pendingSound;
    /**
     * Built when the fragment is constructed, so posted runnables run on that thread's looper, in
     * the order they are posted.
     */
    private Handler handler = new Handler();
    /**
     * Last list returned by AsyncGetSounds; null until it arrives, in which case generateList adds
     * only the bundled sounds.
     */
    private List<str_api_sound> soundServer;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public final int STORAGE_PERMISSION = 53;

    /**
     * Rebuilds soundsList in place; the adapter gets this same list object, so callers follow with
     * updateList or a notify call.
     */
    private void generateList() {
        soundsList.clear();
        soundsList.add(new str_sound(getString(R.string.sounds_sheikh), "raw", "sheikh_zayed_grand_mosque", false));
        soundsList.add(new str_sound(getString(R.string.sounds_anas), "raw", "anas_bourak", false));
        soundsList.add(new str_sound(getString(R.string.sounds_mashari), "raw", "al_affassi_full", false));

        // A server entry is skipped when its title already appears in the list, whether on a
        // bundled entry or an earlier server entry; with two server entries both titled A, only
        // the first is added.
        for (int i = 0; soundServer != null && i < soundServer.size(); i++) {
            boolean canSave = true;
            str_api_sound strApiSound = soundServer.get(i);

            for (int j = 0; canSave && j < soundsList.size(); j++) {
                if (soundsList.get(j).getTitle().equals(strApiSound.getTitle())) canSave = false;
            }

            // A server sound is typed "sd" when isSdCard reports it as stored locally, else
            // "http"; onOpen plays "sd" entries and downloads "http" ones.
            if (canSave) {
                String type = (
                        strApiSound.isSdCard(getActivity(), false))
                        ? "sd" : "http";

                soundsList.add(
                        new str_sound(strApiSound.getTitle(), type, strApiSound.getFullLinks(getActivity(), false), true)
                );
            }
        }
    }

    /**
     * Shows the adapter's loading state until the server list arrives, then rebuilds the list and
     * hides it.
     */
    private void getSounds() {
        adapterSounds.setLoading(true);
        new AsyncGetSounds(getActivity()) {
            @Override
            public void onPostExecute(List<str_api_sound> list_sounds) {
                // Skips the update if the fragment has lost its activity while the request was
                // pending.
                if (getActivity() == null || getActivity().isFinishing()) return;

                soundServer = list_sounds;
                generateList();
                adapterSounds.setLoading(false);
                adapterSounds.updateList(soundsList);
            }
        };
    }

    public static FragmentSounds newInstance() {
        Bundle args = new Bundle();
        FragmentSounds fragment = new FragmentSounds();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Downloads a server sound, then selects it for the current prayer type. Without storage
     * permission, a call with request set saves the sound in pendingSound and asks for permission. The
     * result callback retries with request off, so a denial returns here without asking again.
     */
    public void download(str_sound str_sound, boolean request) {
        // Checked before each download because the file is written under the external storage
        // directory.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (request) {
                pendingSound = str_sound;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
            }
            return;
        }
        // The dialog is created only when none exists, and the final posted runnable dismisses it
        // and nulls the field, so the next download gets a fresh one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.DialogAlert);
            progressDialog.setTitle(getString(R.string.sounds_download_title));
            progressDialog.setMessage(getString(R.string.sounds_download_text));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        // The transfer runs on its own thread so the UI stays responsive; every UI change is
        // posted back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Download download = new Download(getActivity());
                // Saves to the sounds folder under external storage as the sound title plus
                // ".mp3", the same name that the "sd" branch of onOpen and refreshAudio use.
                boolean success = download.download(
                        str_sound.getLink(),
                        Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_sounds_full),
                        str_sound.getTitle() + ".mp3"
                );

                if (success) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The stored values use whatever prayer type is selected when this
                            // runnable runs.
                            if (getActivity() == null || getActivity().isFinishing()) return;

                            Log.i("DEBUG", "link: " + str_sound.getTitle() + ".mp3");
                            ((AppAthan) getActivity().getApplication()).getPreference().setSound(type,
                                    Preference.prayer_as.ID_SOUND_RES,
                                    str_sound.getTitle() + ".mp3");
                            ((AppAthan) getActivity().getApplication()).getPreference().setSound(type,
                                    Preference.prayer_as.ID_SOUND_NAME,
                                    str_sound.getTitle());
                            // The list is rebuilt so the new file can be matched by isSdCard, and
                            // refreshAudio loads it into the player.
                            generateList();
                            adapterSounds.updateList(soundsList);
                            refreshAudio();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || getActivity().isFinishing()) return;

                            Toast.makeText(getActivity(), R.string.error_internet, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Posted after the success or failure runnable, so the dialog closes only once
                // that result has been handled.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items left by other fragments before inflating this screen's menu.
        menu.clear();
        inflater.inflate(R.menu.azkar, menu);

        final TextView tvItem = (TextView) menu.findItem(R.id.ITEM_AZKAR).getActionView().findViewById(R.id.ITEM_ARROW);
        tvItem.setText(getString(R.string.prayer_fajr));
        // Each menu creation resets the selection to Fajr, matching the label set just above.
        type = Preference.prayer_type.ID_FAJR;

        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || getActivity().isFinishing()) return;

                ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenuLight);
                PopupMenu popup = new PopupMenu(wrapper, v);
                popup.inflate(R.menu.sounds_items);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_fajr:
                                tvItem.setText(getString(R.string.prayer_fajr));
                                type = Preference.prayer_type.ID_FAJR;
                                break;

                            case R.id.action_sunrise:
                                tvItem.setText(getString(R.string.prayer_sunrise));
                                type = Preference.prayer_type.ID_SUNRISE;
                                break;

                            case R.id.action_dhuhr:
                                tvItem.setText(getString(R.string.prayer_dhuhr));
                                type = Preference.prayer_type.ID_DHUDHR;
                                break;

                            case R.id.action_asr:
                                tvItem.setText(getString(R.string.prayer_asr));
                                type = Preference.prayer_type.ID_ASR;
                                break;

                            case R.id.action_maghib:
                                tvItem.setText(getString(R.string.prayer_maghib));
                                type = Preference.prayer_type.ID_MAGHRIB;
                                break;

                            case R.id.action_isha:
                                tvItem.setText(getString(R.string.prayer_isha));
                                type = Preference.prayer_type.ID_ISHA;
                                break;
                        }
                        // After any popup choice the adapter is told the new prayer and the player
                        // reloads that prayer's stored sound; returning false leaves the event
                        // unconsumed.
                        adapterSounds.setPrayer(type);
                        refreshAudio();
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters from the XML root are not applied against
        // a container.
        final View view = inflater.inflate(R.layout.fragment_sounds, null);
        getActivity().setTitle(R.string.menu_sounds);
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        // Without this call onCreateOptionsMenu is not invoked and the prayer selector never
        // appears.
        setHasOptionsMenu(true);

        ivPlay = (ImageView) view.findViewById(R.id.SOUNDS_PLAY);
        spSeek = (ProgressBar) view.findViewById(R.id.SOUNDS_SEEK_BAR);
        tvTimeCurrent = (TextView) view.findViewById(R.id.SOUNDS_TIME_CURRENT);
        tvTimeMax = (TextView) view.findViewById(R.id.SOUNDS_TIME_MAX);
        tvName = (TextView) view.findViewById(R.id.SOUND_NAME);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.SOUNDS_RECYCLER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list must exist before generateList and before the adapter, which receives this same
        // instance.
        soundsList = new ArrayList<>();
        generateList();

        type = Preference.prayer_type.ID_FAJR;
        // onOpen dispatches on the entry's type string: "http" entries are downloaded, or open the
        // pro screen when ads are not removed; "raw" and "sd" entries are stored for the current
        // prayer at once.
        adapterSounds = new AdapterSounds(getActivity(), soundsList, type) {
            @Override
            public void onOpen(str_sound str_sound) {
                switch (str_sound.getType()) {
                    case "http":
                        if (((AppAthan) getActivity().getApplication()).getPreference().getAdsRemove()) {
                            download(str_sound, true);
                        } else {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.MAIN_FRAME, FragmentPro.newInstance(), "f_pro").addToBackStack("f_pro").commitAllowingStateLoss();
                        }
                        break;
                    case "raw":
                        Log.i("DEBUG", "link: " + str_sound.getLink());
                        ((AppAthan) getActivity().getApplication()).getPreference().setSound(FragmentSounds.this.type,
                                Preference.prayer_as.ID_SOUND_RES,
                                str_sound.getLink());
                        ((AppAthan) getActivity().getApplication()).getPreference().setSound(FragmentSounds.this.type,
                                Preference.prayer_as.ID_SOUND_NAME,
                                str_sound.getTitle());
                        notifyDataSetChanged();
                        refreshAudio();
                        break;
                    case "sd":
                        Log.i("DEBUG", "link: " + str_sound.getTitle() + ".mp3");
                        ((AppAthan) getActivity().getApplication()).getPreference().setSound(FragmentSounds.this.type,
                                Preference.prayer_as.ID_SOUND_RES,
                                str_sound.getTitle() + ".mp3");
                        ((AppAthan) getActivity().getApplication()).getPreference().setSound(FragmentSounds.this.type,
                                Preference.prayer_as.ID_SOUND_NAME,
                                str_sound.getTitle());
                        notifyDataSetChanged();
                        refreshAudio();
                        break;
                }
            }
        };
        recyclerView.setAdapter(adapterSounds);
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback and shows the icon for the next action: pause while playing,
                // play while paused.
                if (audioPlayer.isPlaying()) {
                    ivPlay.setImageResource(R.mipmap.ic_play_circle_outline_black_24dp);
                    audioPlayer.pause();
                } else {
                    ivPlay.setImageResource(R.mipmap.ic_pause_circle_outline_black_24dp);
                    audioPlayer.play();
                }
            }
        });
        getSounds();
        // Created before refreshAudio below, which passes the sound source to this player.
        audioPlayer = new AudioPlayer(getActivity(), new AudioPlayer.AudioInterface() {
            @Override
            public void onPrepared() {
                // On prepare and on completion the bar resets to 0 with the track length as its
                // maximum.
                int time = audioPlayer.getMax();
                updateProgress(0, time);
            }

            @Override
            public void onComplete() {
                ivPlay.setImageResource(R.mipmap.ic_play_circle_outline_black_24dp);
                int time = audioPlayer.getMax();
                updateProgress(0, time);
            }

            @Override
            public void onProgress(int current, int max) {
                updateProgress(current, max);
            }
        });
        refreshAudio();

        commandReceiver = new CommandReceiver();
        // Listens for broadcasts with action "dwnl_act" to drive the download dialog; unregistered
        // in onDestroyView.
        getActivity().registerReceiver(commandReceiver, new IntentFilter("dwnl_act"));
        return view;
    }

    @Override
    public void onDestroyView() {
        // The player is released with the view, since onCreateView creates a new one each time.
        audioPlayer.destroy();
        // Unregistering is wrapped so an exception from it, such as for a receiver that is not
        // registered, is only logged.
        try {
            getActivity().unregisterReceiver(commandReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case STORAGE_PERMISSION:
                // Retries with request off: with the permission granted the download goes ahead,
                // otherwise download returns without asking again.
                download(pendingSound, false);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release, so a single back press pops the stack once instead of
                // on both down and up.
                if (getActivity() != null && event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((ActivityMain) getActivity()).fragmentPopBackStackMain();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Loads the player with the current prayer's stored sound, treating the value as a raw
     * resource name first.
     */
    public void refreshAudio() {
        int res = ((AppAthan) getActivity().getApplication()).getUtils()
                .getResourceId(((AppAthan) getActivity().getApplication()).getPreference().getSound(type, Preference.prayer_as.ID_SOUND_RES),
                        "raw", getActivity().getPackageName());

        // When the stored name resolves to a raw resource, such as a bundled sound's name, that
        // resource is played; when the lookup gives 0 the same value is taken as a file name in
        // the external sounds folder.
        if (res != 0) {
            Log.i("Alarm", "default");
            audioPlayer.setAudioRaw(res);
        } else {
            File file = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_sounds_full),
                    ((AppAthan) getActivity().getApplication()).getPreference().getSound(type, Preference.prayer_as.ID_SOUND_RES)
            );
            audioPlayer.setAudioUrl(file.getAbsolutePath());
        }
        // Resets the icon to play because a newly loaded source is not playing.
        ivPlay.setImageResource(R.mipmap.ic_play_circle_outline_black_24dp);

        String name = ((AppAthan) getActivity().getApplication()).getPreference().getSound(type, Preference.prayer_as.ID_SOUND_NAME);
        tvName.setText(name);
    }

    /**
     * Formats values as minutes and zero-padded seconds, treating them as milliseconds; for
     * example 65000 becomes 65 seconds, shown as 1:05, and 9000 shows as 0:09.
     */
    public void updateProgress(int current, int max) {
        spSeek.setProgress(current);
        spSeek.setMax(max);
        // Division by 1000 truncates, so 1999 ms still shows as 0:01.
        tvTimeCurrent.setText((current / 1000) / 60 + ":" + (((current / 1000) % 60 < 10) ? "0" : "") + ((current / 1000) % 60));
        tvTimeMax.setText((max / 1000) / 60 + ":" + (((max / 1000) % 60 < 10) ? "0" : "") + ((max / 1000) % 60));
    }

    /**
     * Applies progress broadcasts to the download dialog while one is open; broadcasts without a
     * command, or with any other command, are ignored.
     */
    public class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String cmd = intent.getStringExtra("dwnl_cmd");
                if (cmd == null) return;

                switch (cmd) {
                    case "dwnl_cmd_dwnl":
                        int progress = intent.getIntExtra("dwnl_progress", 0);
                        // Both extras default to 0 when missing, and max is set before progress so
                        // the new progress is applied against the new range.
                        int max = intent.getIntExtra("dwnl_max", 0);
                        if (progressDialog != null) {
                            progressDialog.setMax(max);
                            progressDialog.setProgress(progress);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
