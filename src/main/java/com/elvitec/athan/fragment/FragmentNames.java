/*
 * Lists the names read from the bundled Names.plist and plays a looping audio asset with a
 * play/pause button and a progress bar with elapsed and total time labels. onCreateView restyles
 * the host ActivityMain toolbar, builds the list and sets up an AudioPlayer whose callbacks feed
 * updateProgress. onResume takes focus so a back key release returns through ActivityMain's main
 * back stack, and onDestroyView destroys the player.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.adapter.AdapterNames;
import com.elvitec.athan.struct.str_names;
import com.elvitec.athan.util.AudioPlayer;
import com.elvitec.athan.util.PListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentNames extends Fragment {
    private ProgressBar spSeek;
    private TextView tvTimeCurrent;
    private TextView tvTimeMax;
    private AudioPlayer audioPlayer;

    public FragmentNames() {
    }

    public static FragmentNames newInstance() {
        Bundle bundle = new Bundle();
        FragmentNames fragment = new FragmentNames();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_names, null);
        // The casts below require the host to be ActivityMain; they reset the title, toolbar,
        // status bar colour and menu icon, which another screen may have changed.
        getActivity().setTitle(R.string.menu_names);
        ((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
        ((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);
        final ImageView ivPlay = (ImageView) view.findViewById(R.id.NAMES_PLAY);
        spSeek = (ProgressBar) view.findViewById(R.id.NAMES_SEEK_BAR);
        tvTimeCurrent = (TextView) view.findViewById(R.id.NAMES_TIME_CURRENT);
        tvTimeMax = (TextView) view.findViewById(R.id.NAMES_TIME_MAX);
        RecyclerView rvNames = (RecyclerView) view.findViewById(R.id.NAMES_RECYCLER);
        rvNames.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<str_names> list = new ArrayList<>();
        // The plist root is read as a list of dictionaries, each holding string values under "ph",
        // "ar", "fr" and "en"; a different root type or value type throws a ClassCastException
        // here.
        ArrayList plist = (ArrayList) new PListParser(getActivity(), "plists/Names.plist").root;
        for (int i = 0; i < plist.size(); i++) {
            String ph = (String) ((HashMap) plist.get(i)).get("ph");
            String ar = (String) ((HashMap) plist.get(i)).get("ar");
            String fr = (String) ((HashMap) plist.get(i)).get("fr");
            String en = (String) ((HashMap) plist.get(i)).get("en");
            // The str_names constructor takes ar, en, fr, ph, which is not the order the keys are
            // read in above.
            list.add(new str_names(ar, en, fr, ph));
        }

        rvNames.setAdapter(new AdapterNames(getActivity(), list) {
            // List taps are accepted and deliberately produce no action.
            @Override
            public void onOpen(str_names names) {
            }
        });

        audioPlayer = new AudioPlayer(getActivity(), new AudioPlayer.AudioInterface() {

            @Override
            public void onPrepared() {
                // Reading the length after preparation lets the labels show 0:00 against the full
                // duration before playback starts.
                int max = audioPlayer.getMax();
                updateProgress(0, max);
            }

            @Override
            public void onComplete() {
                // Resets the button to the play icon so the next tap goes through the play branch
                // of the click listener.
                ivPlay.setImageResource(R.mipmap.ic_play_circle_outline_black_24dp);
                int max = audioPlayer.getMax();
                updateProgress(0, max);
            }

            @Override
            public void onProgress(int current, int max) {
                updateProgress(current, max);
            }
        });
        audioPlayer.setAudioAsset("audio/names.mp3");
        // The asset is set before any play call; the click listener assumes the player is already
        // loaded.
        audioPlayer.setLoop(true);

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is switched before the player call, so it reflects the state the player
                // is being moved into.
                if (audioPlayer.isPlaying()) {
                    ivPlay.setImageResource(R.mipmap.ic_play_circle_outline_black_24dp);
                    audioPlayer.pause();
                } else {
                    ivPlay.setImageResource(R.mipmap.ic_pause_circle_outline_black_24dp);
                    audioPlayer.play();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the player along with the view; a new one is made when the view is recreated.
        audioPlayer.destroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view only receives key events while focused, so it is made focusable and focus is
        // requested on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (getActivity() == null) return false;
                // Only the release of BACK is consumed; the press itself returns false and passes
                // on.
                if (event.getAction() == KeyEvent.ACTION_UP) {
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
     * Times are in milliseconds and shown as minutes:seconds with a zero-padded seconds field. For
     * 75500 ms, 75 seconds gives "1:15"; for 65000 ms the seconds part is 5 and gets a leading 0,
     * giving "1:05".
     */
    public void updateProgress(int current, int max) {
        spSeek.setProgress(current);
        spSeek.setMax(max);
        tvTimeCurrent.setText(new StringBuilder()
                .append(current / 1000 / 60)
                .append(":")
                .append(((current / 1000 % 60) < 10 ? "0" : ""))
                .append(current / 1000 % 60)
        );
        tvTimeMax.setText(new StringBuilder()
                .append(max / 1000 / 60)
                .append(":")
                .append(((max / 1000 % 60) < 10 ? "0" : ""))
                .append(max / 1000 % 60)
        );
    }
}
