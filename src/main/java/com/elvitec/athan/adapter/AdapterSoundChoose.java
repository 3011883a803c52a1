/*
 * Lists sounds for one notification slot, lets the user preview each one, and saves the tapped
 * sound into preferences. prayerId picks the slot: 0 to 5 are the main sounds for Fajr, Sunrise,
 * Dhuhr, Asr, Maghrib and Isha, and 6 to 11 are the pre-sounds for the same prayers. During
 * binding, a row's resource is compared with the stored resource to draw the check, and the play
 * field holds the previewed row to draw the play or pause icon. One shared AudioPlayer plays
 * previews, and its callbacks reset the list state, so the owner must call onDestroy when the
 * screen goes away.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_sound;
import com.elvitec.athan.util.AudioPlayer;
import com.elvitec.athan.util.Preference;

import java.util.List;

public class AdapterSoundChoose extends RecyclerView.Adapter<AdapterSoundChoose.ViewHolder>{
    private Context context;
    private List<str_sound> items;
    private int bottomPadding;
    /**
     * Slot index from 0 to 11; any other value reads an empty stored resource, so nothing is
     * checked, and setSound saves nothing.
     */
    private int prayerId;
    private Typeface helveticaNeueThin;
    /**
     * Position of the row now previewing, or -1 when nothing plays; only that row shows the pause
     * icon.
     */
    private int play;

    private AudioPlayer audioPlayer;

    public AdapterSoundChoose(Activity context, List<str_sound> items, int bottomPadding, int prayerId) {
        this.context = context;
        this.prayerId = prayerId;
        this.items = items;
        this.bottomPadding = bottomPadding;
        this.helveticaNeueThin = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Thin.otf");
        this.play = -1;
        // Playback starts in onPrepared rather than right after loading the file, so play runs
        // only once the player reports it is ready.
        this.audioPlayer = new AudioPlayer(context, new AudioPlayer.AudioInterface() {
            @Override
            public void onComplete() {
                // At the end of a preview, no row is marked playing and every row's icon goes back
                // to play.
                play = -1;
                notifyDataSetChanged();
            }

            @Override
            public void onPrepared() {
                audioPlayer.play();
            }
        });
    }

    /**
     * Replaces the list reference and redraws; the play index is not changed here.
     */
    public void updateList(List<str_sound> strSounds){
        this.items = strSounds;
        notifyDataSetChanged();
    }

    /**
     * Releases the shared player; the owning screen must call this so a preview does not outlive
     * it.
     */
    public void onDestroy(){
        audioPlayer.destroy();
    }

    @Override
    public int getItemCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final str_sound item = items.get(position);
        // The stored sound is read again on each bind, so a choice saved by setSound shows up
        // after the next redraw.
        Preference preference = new Preference(context);

        String soundRes = "";
        // Follows the same slot mapping as setSound: slot n reads the main sound of prayer n, and
        // slot n+6 reads the pre-sound of the same prayer.
        switch (prayerId) {
            case 0:
                soundRes = preference.getSound(Preference.prayer_type.ID_FAJR, Preference.prayer_as.ID_SOUND_RES);
                break;
            case 1:
                soundRes = preference.getSound(Preference.prayer_type.ID_SUNRISE, Preference.prayer_as.ID_SOUND_RES);
                break;
            case 2:
                soundRes = preference.getSound(Preference.prayer_type.ID_DHUDHR, Preference.prayer_as.ID_SOUND_RES);
                break;
            case 3:
                soundRes = preference.getSound(Preference.prayer_type.ID_ASR, Preference.prayer_as.ID_SOUND_RES);
                break;
            case 4:
                soundRes = preference.getSound(Preference.prayer_type.ID_MAGHRIB, Preference.prayer_as.ID_SOUND_RES);
                break;
            case 5:
                soundRes = preference.getSound(Preference.prayer_type.ID_ISHA, Preference.prayer_as.ID_SOUND_RES);
                break;
            case 6:
                soundRes = preference.getSound(Preference.prayer_type.ID_FAJR, Preference.prayer_as.ID_PRE_SOUND_RES);
                break;
            case 7:
                soundRes = preference.getSound(Preference.prayer_type.ID_SUNRISE, Preference.prayer_as.ID_PRE_SOUND_RES);
                break;
            case 8:
                soundRes = preference.getSound(Preference.prayer_type.ID_DHUDHR, Preference.prayer_as.ID_PRE_SOUND_RES);
                break;
            case 9:
                soundRes = preference.getSound(Preference.prayer_type.ID_ASR, Preference.prayer_as.ID_PRE_SOUND_RES);
                break;
            case 10:
                soundRes = preference.getSound(Preference.prayer_type.ID_MAGHRIB, Preference.prayer_as.ID_PRE_SOUND_RES);
                break;
            case 11:
                soundRes = preference.getSound(Preference.prayer_type.ID_ISHA, Preference.prayer_as.ID_PRE_SOUND_RES);
                break;
        }

        holder.title.setText(item.getName());

        // Rows are matched by resource name, so two rows with the same resource would both show as
        // checked.
        if (soundRes.equals(item.getSoundRes())) {
            holder.check.setImageResource(R.mipmap.ic_radio_button_checked_white_24dp);
        } else {
            holder.check.setImageResource(R.mipmap.ic_radio_button_unchecked_white_24dp);
        }

        // Holders are recycled, so the icon is set in both branches to avoid a stale pause icon.
        if(play == position){
            holder.play.setImageResource(R.mipmap.ic_pause_circle_outline_white_24dp);
        }else{
            holder.play.setImageResource(R.mipmap.ic_play_circle_outline_white_24dp);
        }

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row that is playing stops it; a tap on another row releases the
                // current preview before loading the new one, so only one sound plays at a time.
                if(play == position){
                    audioPlayer.release();
                    play = -1;
                    notifyDataSetChanged();
                }else{
                    // The index is set before loading, so the pause icon shows at once, and
                    // onPrepared then starts playback.
                    play = position;
                    audioPlayer.release();
                    audioPlayer.setAudioRaw(item.getSoundRes());
                    notifyDataSetChanged();
                }
            }
        });

        // A tap on the row body saves the sound and redraws every row, so the check moves to this
        // row and leaves the previous one.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSound(item);
                notifyDataSetChanged();
            }
        });

        // Only the last row gets the bottom padding and no divider; the else branch resets holders
        // recycled from the last position.
        if(position == items.size()-1){
            holder.layout.setPadding(0,0,0,bottomPadding);
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.layout.setPadding(0,0,0,0);
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_sounds_item_old, parent, false);
        return new ViewHolder(view, helveticaNeueThin);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout layout;
        FrameLayout divider;
        ImageView play;
        ImageView check;
        TextView title;
        TextView sub;

        public ViewHolder(View itemView, Typeface helveticaNeueThin) {
            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.ITEM_LAYOUT);
            divider = (FrameLayout) itemView.findViewById(R.id.ITEM_DIVIDER);
            play = (ImageView) itemView.findViewById(R.id.ITEM_PLAY);
            check = (ImageView) itemView.findViewById(R.id.ITEM_CHECK);
            title = (TextView) itemView.findViewById(R.id.ITEM_TITLE);
            sub = (TextView) itemView.findViewById(R.id.ITEM_SUB);

            title.setTypeface(helveticaNeueThin);
            sub.setTypeface(helveticaNeueThin);

            // The subtitle line is always hidden, because these rows show only a name.
            sub.setVisibility(View.GONE);
        }
    }

    /**
     * Saves both the sound's display name and its resource for the slot chosen by prayerId; for
     * example, slot 8 writes the Dhuhr pre-sound name and pre-sound resource.
     */
    private void setSound (final str_sound str_sound) {
        Preference preference = new Preference(context);
        switch (prayerId) {
            case 0:
                preference.setSound(Preference.prayer_type.ID_FAJR, Preference.prayer_as.ID_SOUND_NAME, str_sound.getSoundName());
                preference.setSound(Preference.prayer_type.ID_FAJR, Preference.prayer_as.ID_SOUND_RES, str_sound.getSoundRes());
                break;
            case 1:
                preference.setSound(Preference.prayer_type.ID_SUNRISE, Preference.prayer_as.ID_SOUND_NAME, str_sound.getSoundName());
                preference.setSound(Preference.prayer_type.ID_SUNRISE, Preference.prayer_as.ID_SOUND_RES, str_sound.getSoundRes());
                break;
            case 2:
                preference.setSound(Preference.prayer_type.ID_DHUDHR, Preference.prayer_as.ID_SOUND_NAME, str_sound.getSoundName());
                preference.setSound(Preference.prayer_type.ID_DHUDHR, Preference.prayer_as.ID_SOUND_RES, str_sound.getSoundRes());
                break;
            case 3:
                preference.setSound(Preference.prayer_type.ID_ASR, Preference.prayer_as.ID_SOUND_NAME, str_sound.getSoundName());
                preference.setSound(Preference.prayer_type.ID_ASR, Preference.prayer_as.ID_SOUND_RES, str_sound.getSoundRes());
                break;
            case 4:
                preference.setSound(Preference.prayer_type.ID_MAGHRIB, Preference.prayer_as.ID_SOUND_NAME, str_sound.getSoundName());
                preference.setSound(Preference.prayer_type.ID_MAGHRIB, Preference.prayer_as.ID_SOUND_RES, str_sound.getSoundRes());
                break;
            case 5:
                preference.setSound(Preference.prayer_type.ID_ISHA, Preference.prayer_as.ID_SOUND_NAME, str_sound.getSoundName());
                preference.setSound(Preference.prayer_type.ID_ISHA, Preference.prayer_as.ID_SOUND_RES, str_sound.getSoundRes());
                break;
            case 6:
                preference.setSound(Preference.prayer_type.ID_FAJR, Preference.prayer_as.ID_PRE_SOUND_NAME, str_sound.getSoundName());
                preference.setSound(Preference.prayer_type.ID_FAJR, Preference.prayer_as.ID_PRE_SOUND_RES, str_sound.getSoundRes());
                break;
            case 7:
                preference.setSound(Preference.prayer_type.ID_SUNRISE, Preference.prayer_as.ID_PRE_SOUND_NAME, str_sound.getSoundName());
                preference.setSound(Preference.prayer_type.ID_SUNRISE, Preference.prayer_as.ID_PRE_SOUND_RES, str_sound.getSoundRes());
                break;
            case 8:
                preference.setSound(Preference.prayer_type.ID_DHUDHR, Preference.prayer_as.ID_PRE_SOUND_NAME, str_sound.getSoundName());
                preference.setSound(Preference.prayer_type.ID_DHUDHR, Preference.prayer_as.ID_PRE_SOUND_RES, str_sound.getSoundRes());
                break;
            case 9:
                preference.setSound(Preference.prayer_type.ID_ASR, Preference.prayer_as.ID_PRE_SOUND_NAME, str_sound.getSoundName());
                preference.setSound(Preference.prayer_type.ID_ASR, Preference.prayer_as.ID_PRE_SOUND_RES, str_sound.getSoundRes());
                break;
            case 10:
                preference.setSound(Preference.prayer_type.ID_MAGHRIB, Preference.prayer_as.ID_PRE_SOUND_NAME, str_sound.getSoundName());
                preference.setSound(Preference.prayer_type.ID_MAGHRIB, Preference.prayer_as.ID_PRE_SOUND_RES, str_sound.getSoundRes());
                break;
            case 11:
                preference.setSound(Preference.prayer_type.ID_ISHA, Preference.prayer_as.ID_PRE_SOUND_NAME, str_sound.getSoundName());
                preference.setSound(Preference.prayer_type.ID_ISHA, Preference.prayer_as.ID_PRE_SOUND_RES, str_sound.getSoundRes());
                break;
        }
    }
}
