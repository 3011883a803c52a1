package com.elvitec.athan.adapter;

import android.app.Activity;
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
import com.elvitec.athan.struct.str_api_sound;
import com.elvitec.athan.util.AudioPlayer;
import com.elvitec.athan.util.Preference;

import java.util.List;

/**
 * Server and saved sounds of the sounds pager (FragmentSoundServer, FragmentSoundLocal). Each row
 * previews the short version; a sound not on storage is downloaded, or cancelled while it
 * downloads, through DialogInterface; a long press removes a saved one. A tap on a saved row, or on
 * the first row without link (the default sound), makes it the athan sound of every prayer, or the
 * pre-notification sound when isPreNotification.
 */
public class AdapterApiSounds extends RecyclerView.Adapter<AdapterApiSounds.ViewHolder> {

    private static final Preference.prayer_type[] PRAYERS = {
            Preference.prayer_type.ID_FAJR, Preference.prayer_type.ID_SUNRISE, Preference.prayer_type.ID_DHUDHR,
            Preference.prayer_type.ID_ASR, Preference.prayer_type.ID_MAGHRIB, Preference.prayer_type.ID_ISHA};

    private Activity context;
    private List<str_api_sound> items;
    private boolean isPreNotification;
    private DialogInterface dialogInterface;
    private Preference preference;
    private Typeface helveticaNeueThin;
    private AudioPlayer audioPlayer;
    /**
     * Position of the row being previewed, or -1.
     */
    private int play;
    /**
     * Link of the download under way (null when none) and its last progress, from the "dwnl_act"
     * broadcasts.
     */
    private String downloadUrl;
    private int downloadProgress;
    private int downloadMax;

    public AdapterApiSounds(Activity context, List<str_api_sound> items, boolean isPreNotification, DialogInterface dialogInterface) {
        this.context = context;
        this.items = items;
        this.isPreNotification = isPreNotification;
        this.dialogInterface = dialogInterface;
        this.preference = new Preference(context);
        this.helveticaNeueThin = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Thin.otf");
        this.play = -1;
        this.audioPlayer = new AudioPlayer(context, new AudioPlayer.AudioInterface() {
            @Override
            public void onComplete() {
                play = -1;
                notifyDataSetChanged();
            }

            @Override
            public void onPrepared() {
                audioPlayer.play();
            }
        });
    }

    public void updateList(List<str_api_sound> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Progress of the download of url. Progress 0 (cancelled or given up) and the completion mark
     * (both Integer.MAX_VALUE) end it.
     */
    public void updateDownload(String url, int progress, int max) {
        if (progress == 0 || (progress == Integer.MAX_VALUE && max == Integer.MAX_VALUE)) {
            downloadUrl = null;
        } else {
            downloadUrl = url;
            downloadProgress = progress;
            downloadMax = max;
        }
        notifyDataSetChanged();
    }

    public void onStopPlay() {
        audioPlayer.reset();
        play = -1;
        notifyDataSetChanged();
    }

    public void onDestroy() {
        audioPlayer.destroy();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final str_api_sound item = items.get(position);
        final boolean isDefault = item.getLink() == null || item.getLink().isEmpty();
        final boolean isSaved = isDefault || item.isSdCard(context, false);

        holder.title.setText(item.getTitle());
        holder.sub.setText(item.getLength());

        if (!isDefault && item.getFullLinksHTTP(false).equals(downloadUrl)) {
            int percent = downloadMax > 0 ? (int) (100L * downloadProgress / downloadMax) : 0;
            holder.sub.setText(context.getString(R.string.sound_download_percent, percent));
            holder.check.setImageResource(R.mipmap.ic_close_white_24dp);
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogInterface.onCancel(item);
                }
            });
        } else if (!isSaved) {
            holder.check.setImageResource(R.mipmap.ic_file_download_white_18dp);
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogInterface.onDownload(item);
                }
            });
        } else {
            holder.check.setImageResource(isChosen(item) ? R.mipmap.ic_radio_button_checked_white_24dp : R.mipmap.ic_radio_button_unchecked_white_24dp);
            holder.check.setOnClickListener(null);
            holder.check.setClickable(false);
        }

        holder.play.setImageResource(play == position ? R.mipmap.ic_pause_circle_outline_white_24dp : R.mipmap.ic_play_circle_outline_white_24dp);
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One preview at a time: the player is reset before the next sound is loaded.
                audioPlayer.reset();
                if (play == position) {
                    play = -1;
                } else {
                    play = position;
                    if (isDefault) {
                        audioPlayer.setAudioRaw(getSoundDefault());
                    } else {
                        audioPlayer.setAudioUrl(item.getFullLinks(context, true));
                    }
                }
                notifyDataSetChanged();
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSaved) {
                    setSound(item, isDefault);
                    notifyDataSetChanged();
                }
            }
        });
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (isDefault || !isSaved) return false;
                dialogInterface.onRemove(item);
                notifyDataSetChanged();
                return true;
            }
        });

        holder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sounds_item_old, parent, false);
        return new ViewHolder(view, helveticaNeueThin);
    }

    /**
     * Raw sound of the default row.
     */
    private String getSoundDefault() {
        return isPreNotification ? preference.pref_pre_sound_default : preference.getSongDefault();
    }

    /**
     * The stored value of a row: the raw name for the default row, else the file saved by the
     * download, as TimeAlarm reads it.
     */
    private String getSoundRes(str_api_sound item, boolean isDefault) {
        return isDefault ? getSoundDefault() : item.getTitle() + ".mp3";
    }

    private boolean isChosen(str_api_sound item) {
        String res = getSoundRes(item, item.getLink() == null || item.getLink().isEmpty());
        for (Preference.prayer_type prayer : PRAYERS) {
            if (!res.equals(preference.getSound(prayer, isPreNotification ? Preference.prayer_as.ID_PRE_SOUND_RES : Preference.prayer_as.ID_SOUND_RES)))
                return false;
        }
        return true;
    }

    private void setSound(str_api_sound item, boolean isDefault) {
        for (Preference.prayer_type prayer : PRAYERS) {
            preference.setSound(prayer, isPreNotification ? Preference.prayer_as.ID_PRE_SOUND_RES : Preference.prayer_as.ID_SOUND_RES, getSoundRes(item, isDefault));
            preference.setSound(prayer, isPreNotification ? Preference.prayer_as.ID_PRE_SOUND_NAME : Preference.prayer_as.ID_SOUND_NAME, item.getTitle());
        }
    }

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
        }
    }

    public interface DialogInterface {
        void onDownload(str_api_sound sound);

        void onCancel(str_api_sound sound);

        void onRemove(str_api_sound sound);
    }
}
