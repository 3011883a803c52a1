/*
 * Lists recordings that can be streamed through one shared AudioPlayer, with an optional loading
 * row after the last item. audioUrl records which track's file is selected. A play tap on that
 * track toggles pause and play, while a tap on another track starts a background load. The
 * onPrepared callback then starts playback, and onComplete clears the selection. Every bind
 * derives each row's icon from audioUrl and the player's state.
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
import com.elvitec.athan.struct.str_haramain;
import com.elvitec.athan.util.AudioPlayer;

import java.util.List;

public class AdapterHaramain extends RecyclerView.Adapter<AdapterHaramain.ViewHolder> {

    private Context context;
    private List<str_haramain> items;
    /**
     * When true, one loading row is added after the real items.
     */
    private boolean isLoadin;

    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;
    private Typeface helveticaNeueThin;

    private AudioPlayer audioPlayer;
    /**
     * The file of the selected track, or "" for none. It is volatile because the loader thread
     * reads it to check that its request is still current.
     */
    private volatile String audioUrl = "";

    public AdapterHaramain(Activity context, List<str_haramain> items, boolean isLoadin) {
        this.context = context;
        this.items = items;
        this.isLoadin = isLoadin;
        helveticaNeueThin = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Thin.otf");
        audioPlayer = new AudioPlayer(context, new AudioPlayer.AudioInterface() {
            // Playback starts as soon as the stream is prepared. The rebind switches the icon to
            // pause.
            @Override
            public void onPrepared() {
                audioPlayer.play();
                notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                // Clearing the selection makes every row fall back to the play icon on rebind.
                audioUrl = "";
                notifyDataSetChanged();
            }
        });
    }

    public void setLoading(boolean isLoadin) {
        this.isLoadin = isLoadin;
        notifyDataSetChanged();
    }

    public void updateList(List<str_haramain> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void onDestroy() {
        audioPlayer.destroy();
    }

    @Override
    public int getItemCount() {
        // For example, 10 items while loading gives 11 rows, and position 10 is the loading row.
        return (items == null ? 0 : items.size()) + (isLoadin ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                final ViewHolderItem item = (ViewHolderItem) holder;
                final str_haramain harm = items.get(position);
                item.prayer.setText(harm.getPrayer());
                item.artist.setText(harm.getArtist());
                item.album.setText(harm.getAlbum());
                item.title.setText(harm.getTitle());
                item.play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the selected track only toggles pause and play on the already
                        // loaded stream.
                        if (harm.getFile().equalsIgnoreCase(audioUrl)) {
                            if (audioPlayer.isPlaying()) {
                                audioPlayer.pause();
                            } else {
                                audioPlayer.play();
                            }
                            notifyDataSetChanged();
                        } else {
                            // audioUrl is set before the thread starts. Inside the lock on
                            // audioPlayer, the thread checks it again, so a load whose track has
                            // already been replaced by a later tap returns without touching the
                            // player. The lock also keeps reset and setAudioUrl from interleaving
                            // between two loader threads.
                            audioUrl = harm.getFile();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (audioPlayer) {
                                        if (!harm.getFile().equalsIgnoreCase(audioUrl)) {
                                            return;
                                        }
                                        audioPlayer.reset();
                                        audioPlayer.setAudioUrl(harm.getFile());
                                    }
                                }
                            }).start();
                            notifyDataSetChanged();
                        }
                    }
                });
                // The pause icon shows for the selected track while it plays. When the track is
                // selected but not playing and isCaching returns false, the cached icon shows.
                // Every other row shows play.
                if (harm.getFile().equalsIgnoreCase(audioUrl) && audioPlayer.isPlaying()) {
                    item.play.setImageResource(R.mipmap.ic_pause_circle_outline_white_48dp);
                } else if (harm.getFile().equalsIgnoreCase(audioUrl) && !audioPlayer.isCaching()) {
                    item.play.setImageResource(R.mipmap.ic_cached_white_48dp);
                } else {
                    item.play.setImageResource(R.mipmap.ic_play_circle_outline_white_48dp);
                }
                // The divider is hidden on the last real item, which is also the row just before
                // any loading row.
                if (position == items.size() - 1) {
                    item.divider.setVisibility(View.GONE);
                } else {
                    item.divider.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_LOADING:
                // The loading row has nothing that depends on position, so it is not bound.
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the item count is the loading row. When items is null, every
        // position is.
        return (items == null || items.size() <= position) ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // Every view type other than TYPE_ITEM gets the loading layout.
        switch (viewType) {
            case TYPE_ITEM:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_haramain_item, parent, false);
                holder = new ViewHolderItem(v1, helveticaNeueThin);
                break;
            default:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loading, parent, false);
                holder = new ViewHolderLoading(v2, helveticaNeueThin);
                break;
        }
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * A common base type lets both row kinds share the adapter's generic type. onBindViewHolder
     * casts to ViewHolderItem by view type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public static class ViewHolderItem extends ViewHolder {
        LinearLayout layout;
        FrameLayout divider;
        TextView prayer;
        TextView title;
        TextView artist;
        TextView album;
        ImageView play;

        public ViewHolderItem(View view, Typeface typeface) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ITEM_LAYOUT);
            divider = (FrameLayout) view.findViewById(R.id.ITEM_DIVIDER);
            prayer = (TextView) view.findViewById(R.id.ITEM_PRAYER);
            title = (TextView) view.findViewById(R.id.ITEM_TITLE);
            artist = (TextView) view.findViewById(R.id.ITEM_ARTIST);
            album = (TextView) view.findViewById(R.id.ITEM_ALBUM);
            play = (ImageView) view.findViewById(R.id.ITEM_PLAY);

            prayer.setTypeface(typeface);
            title.setTypeface(typeface);
            artist.setTypeface(typeface);
            album.setTypeface(typeface);
        }
    }

    /**
     * Holds the loading row's title so it can use the same font as the item rows.
     */
    public static class ViewHolderLoading extends ViewHolder {
        TextView title;

        public ViewHolderLoading(View view, Typeface typeface) {
            super(view);
            title = (TextView) view.findViewById(R.id.ITEM_TITLE);
            title.setTypeface(typeface);
        }
    }
}
