/*
 * Lists sounds in a RecyclerView and lets the user preview them. Each row shows the sound name
 * stored in Preference for the prayer slot picked by the item's id, and its play button previews
 * the matching raw sound. Only one row plays at a time: the field play holds that row's position
 * or -1, and the play button, the AudioPlayer completion callback and onStopPlay all reset it.
 * Tapping the row body hands the item to AdapterInterface.onOpen. The host should call onDestroy
 * to tear down the shared AudioPlayer.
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

public class AdapterAthanSounds extends RecyclerView.Adapter<AdapterAthanSounds.ViewHolder> {

    private Context context;
    private List<str_sound> items;
    private Typeface helveticaNeueThin;
    private AudioPlayer audioPlayer;
    /**
     * Position of the row now previewing, or -1 for none. onBindViewHolder compares each row's
     * position against it to choose the pause or play icon.
     */
    private int play;
    private AdapterInterface adapterInterface;
    /**
     * Applied as the bottom padding of the last row only, so the final item can scroll clear of
     * whatever overlaps the list's bottom edge.
     */
    private int bottomPadding;

    public AdapterAthanSounds(Activity context, List<str_sound> items, int bottomPadding, AdapterInterface adapterInterface) {
        this.context = context;
        this.items = items;
        this.bottomPadding = bottomPadding;
        this.adapterInterface = adapterInterface;
        // The font is loaded once per adapter and passed to every ViewHolder, so it is not read
        // from assets on each row creation.
        helveticaNeueThin = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Thin.otf");
        play = -1;
        audioPlayer = new AudioPlayer(context, new AudioPlayer.AudioInterface() {
            @Override
            public void onPrepared() {}

            // When a preview ends on its own, clearing play and rebinding every row turns the
            // pause icon back into a play icon.
            @Override
            public void onComplete() {
                play = -1;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Only the list reference changes. The play index is kept, so a running preview's pause icon
     * stays at the same position in the new list.
     */
    public void updateList(List<str_sound> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void onDestroy() {
        audioPlayer.destroy();
    }

    /**
     * Stops playback and clears play without notifying the list, so the icons update only when the
     * rows are next rebound.
     */
    public void onStopPlay() {
        audioPlayer.release();
        play = -1;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final str_sound item = items.get(position);
        // A new Preference is built on every bind. It is only used to read the two strings below.
        Preference preference = new Preference(context);
        final String s;
        final String r;
        holder.title.setText(item.getName());
        // Ids 0 to 5 read the main sound of Fajr, Sunrise, Dhudhr, Asr, Maghrib and Isha, in that
        // order. Ids 6 to 11 read the pre-sound of the same prayers in the same order. For
        // example, id 8 reads ID_DHUDHR with ID_PRE_SOUND_NAME and ID_PRE_SOUND_RES. Any other id
        // gets empty strings. s becomes the subtitle and r is what setAudioRaw receives.
        switch (item.getId()) {
            case 0:
                s = preference.getSound(Preference.prayer_type.ID_FAJR, Preference.prayer_as.ID_SOUND_NAME);
                r = preference.getSound(Preference.prayer_type.ID_FAJR, Preference.prayer_as.ID_SOUND_RES);
                break;
            case 1:
                s = preference.getSound(Preference.prayer_type.ID_SUNRISE, Preference.prayer_as.ID_SOUND_NAME);
                r = preference.getSound(Preference.prayer_type.ID_SUNRISE, Preference.prayer_as.ID_SOUND_RES);
                break;
            case 2:
                s = preference.getSound(Preference.prayer_type.ID_DHUDHR, Preference.prayer_as.ID_SOUND_NAME);
                r = preference.getSound(Preference.prayer_type.ID_DHUDHR, Preference.prayer_as.ID_SOUND_RES);
                break;
            case 3:
                s = preference.getSound(Preference.prayer_type.ID_ASR, Preference.prayer_as.ID_SOUND_NAME);
                r = preference.getSound(Preference.prayer_type.ID_ASR, Preference.prayer_as.ID_SOUND_RES);
                break;
            case 4:
                s = preference.getSound(Preference.prayer_type.ID_MAGHRIB, Preference.prayer_as.ID_SOUND_NAME);
                r = preference.getSound(Preference.prayer_type.ID_MAGHRIB, Preference.prayer_as.ID_SOUND_RES);
                break;
            case 5:
                s = preference.getSound(Preference.prayer_type.ID_ISHA, Preference.prayer_as.ID_SOUND_NAME);
                r = preference.getSound(Preference.prayer_type.ID_ISHA, Preference.prayer_as.ID_SOUND_RES);
                break;
            case 6:
                s = preference.getSound(Preference.prayer_type.ID_FAJR, Preference.prayer_as.ID_PRE_SOUND_NAME);
                r = preference.getSound(Preference.prayer_type.ID_FAJR, Preference.prayer_as.ID_PRE_SOUND_RES);
                break;
            case 7:
                s = preference.getSound(Preference.prayer_type.ID_SUNRISE, Preference.prayer_as.ID_PRE_SOUND_NAME);
                r = preference.getSound(Preference.prayer_type.ID_SUNRISE, Preference.prayer_as.ID_PRE_SOUND_RES);
                break;
            case 8:
                s = preference.getSound(Preference.prayer_type.ID_DHUDHR, Preference.prayer_as.ID_PRE_SOUND_NAME);
                r = preference.getSound(Preference.prayer_type.ID_DHUDHR, Preference.prayer_as.ID_PRE_SOUND_RES);
                break;
            case 9:
                s = preference.getSound(Preference.prayer_type.ID_ASR, Preference.prayer_as.ID_PRE_SOUND_NAME);
                r = preference.getSound(Preference.prayer_type.ID_ASR, Preference.prayer_as.ID_PRE_SOUND_RES);
                break;
            case 10:
                s = preference.getSound(Preference.prayer_type.ID_MAGHRIB, Preference.prayer_as.ID_PRE_SOUND_NAME);
                r = preference.getSound(Preference.prayer_type.ID_MAGHRIB, Preference.prayer_as.ID_PRE_SOUND_RES);
                break;
            case 11:
                s = preference.getSound(Preference.prayer_type.ID_ISHA, Preference.prayer_as.ID_PRE_SOUND_NAME);
                r = preference.getSound(Preference.prayer_type.ID_ISHA, Preference.prayer_as.ID_PRE_SOUND_RES);
                break;
            default:
                s = "";
                r = "";
                break;
        }

        if (play == position) {
            holder.play.setImageResource(R.mipmap.ic_pause_circle_outline_white_24dp);
        } else {
            holder.play.setImageResource(R.mipmap.ic_play_circle_outline_white_24dp);
        }
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the position at bind time. Tapping the row that is playing
                // stops it. Tapping any other row first records its position, then releases the
                // previous sound and starts r. The full notifyDataSetChanged is what swaps the old
                // row's pause icon back to play.
                if (play == position) {
                    audioPlayer.release();
                    play = -1;
                    notifyDataSetChanged();
                } else {
                    play = position;
                    audioPlayer.release();
                    audioPlayer.setAudioRaw(r);
                    audioPlayer.play();
                    notifyDataSetChanged();
                }
            }
        });
        holder.sub.setText(s);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterInterface.onOpen(item);
            }
        });

        // The last row gets the extra padding and no divider. Both branches set their values
        // explicitly because recycled holders keep whatever an earlier bind left.
        if(position == items.size() - 1) {
            holder.layout.setPadding(0, 0, 0, bottomPadding);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.layout.setPadding(0, 0, 0, 0);
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public AdapterAthanSounds.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sounds_item_old, parent, false);
        return new ViewHolder(v, helveticaNeueThin);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds a row's views found once at creation. The check mark is always hidden in this adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        FrameLayout divider;
        ImageView play;
        ImageView check;
        TextView title;
        TextView sub;

        public ViewHolder(View view, Typeface typeface) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ITEM_LAYOUT);
            divider = (FrameLayout) view.findViewById(R.id.ITEM_DIVIDER);
            play = (ImageView) view.findViewById(R.id.ITEM_PLAY);
            check = (ImageView) view.findViewById(R.id.ITEM_CHECK);
            title = (TextView) view.findViewById(R.id.ITEM_TITLE);
            sub = (TextView) view.findViewById(R.id.ITEM_SUB);

            title.setTypeface(typeface);
            sub.setTypeface(typeface);

            check.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host to react when a row body is tapped.
     */
    public interface AdapterInterface {
        void onOpen(str_sound item);
    }
}
