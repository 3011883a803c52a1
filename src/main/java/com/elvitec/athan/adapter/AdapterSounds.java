/*
 * Shows the prayer-call sounds as one RecyclerView list: a free section and a premium section,
 * each under a header row, and an optional loading row at the end. generateList flattens the sound
 * list into AdapterItem rows. getItemViewType, onCreateViewHolder and onBindViewHolder all read
 * those rows, so each view type matches its holder class. On every bind, a sound row checks the
 * application preference for the current prayer to decide whether to show the check mark. Tapping
 * a row calls the abstract onOpen, which a subclass supplies.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_sound;
import com.elvitec.athan.util.Preference;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterSounds extends
        RecyclerView.Adapter<AdapterSounds.ViewHolder> {

    /**
     * View-type codes stored in each AdapterItem and returned by getItemViewType;
     * onCreateViewHolder picks a layout from them and its default branch sends any unknown code to
     * the sound-row layout.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    private final int TYPE_LOADING = 3;

    private Activity context;
    private List<str_sound> list;
    private List<AdapterItem> items;
    private Preference.prayer_type prayer;
    private boolean isLoading;

    /**
     * Keeps references to the caller's activity and list and builds the rows at once, so list must
     * be non-null and context must resolve the two section titles when this runs.
     */
    public AdapterSounds(Activity context,
                         List<str_sound> list,
                         Preference.prayer_type prayer) {
        this.context = context;
        this.list = list;
        this.prayer = prayer;
        this.isLoading = false;
        items = new ArrayList<>();
        generateList();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_sound_header, parent, false);
                holder = new ViewHolderHeader(view);
                break;
            case TYPE_LOADING:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_sound_loading, parent, false);
                holder = new ViewHolderLoading(view);
                break;
            default:
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_sound_item, parent, false);
                holder = new ViewHolderItem(view);
                break;
        }
        assert holder != null;
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final AdapterItem _item = items.get(position);
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                bindHeader((ViewHolderHeader) holder, _item.getTitle());
                break;
            case TYPE_ITEM:
                bindItem((ViewHolderItem) holder, _item.getSound());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Only the placement of the check mark depends on the prayer, so the rows stay as they are and
     * a full rebind moves the mark.
     */
    public void setPrayer(Preference.prayer_type prayer) {
        this.prayer = prayer;
        notifyDataSetChanged();
    }

    /**
     * Adds or drops the trailing loading row by rebuilding items from the current list.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        generateList();
    }

    /**
     * items must be rebuilt from the new list before the notification, otherwise the RecyclerView
     * would rebind against the old rows.
     */
    public void updateList(List<str_sound> list) {
        this.list = list;
        generateList();
        notifyDataSetChanged();
    }

    /**
     * Receives the sound of the tapped row; the subclass decides what opening it does.
     */
    public abstract void onOpen(str_sound sound);

    private void bindHeader(ViewHolderHeader holder, String title) {
        holder.title.setText(title);
    }

    /**
     * A sound row counts as selected when it matches the sound stored for this prayer and gets the
     * check icon and accent title. Otherwise the icon is cleared and the text set black, because a
     * recycled holder would still show the previous row's look.
     */
    private void bindItem(ViewHolderItem holder, final str_sound sound) {
        holder.title.setText(sound.getTitle());
        switch (sound.getType()) {
            // Bundled sounds match when their link equals the stored sound value.
            case "raw": {
                if (sound.getLink().equals(
                        ((AppAthan) context.getApplication()).getPreference().getSound(prayer, Preference.prayer_as.ID_SOUND_RES))) {
                    holder.check.setImageResource(R.mipmap.ic_check);
                    holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                } else {
                    holder.check.setImageDrawable(null);
                    holder.title.setTextColor(Color.BLACK);
                }
                break;
            }

            // Sounds on storage match by a file name built from the title; for example, title
            // Adhan matches a stored value of Adhan.mp3.
            case "sd": {
                if ((sound.getTitle() + ".mp3").equals(
                        ((AppAthan) context.getApplication()).getPreference().getSound(prayer, Preference.prayer_as.ID_SOUND_RES))) {
                    holder.check.setImageResource(R.mipmap.ic_check);
                    holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                } else {
                    holder.check.setImageDrawable(null);
                    holder.title.setTextColor(Color.BLACK);
                }
                break;
            }

            // Remote sounds always show the download icon and black text and are never marked as
            // selected.
            case "http":
                holder.check.setImageResource(R.mipmap.ic_download);
                holder.title.setTextColor(Color.BLACK);
                break;
        }
        // The listener is replaced on every bind, so a recycled row reports the sound it now shows
        // rather than the one it was first bound to.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpen(sound);
            }
        });
    }

    /**
     * Builds the rows in a fixed order: free header, free sounds in list order, premium header,
     * premium sounds in list order, then the loading row if isLoading. For example, A (free), B
     * (pro), C (free) give header, A, C, header, B. Both headers are added even when their section
     * is empty.
     */
    private void generateList() {
        // Add items to adapter
        items.clear();

        items.add(new AdapterItem(TYPE_HEADER, context.getString(R.string.sounds_free), null));
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isPro()) {
                items.add(new AdapterItem(TYPE_ITEM, list.get(i).getTitle(), list.get(i)));
            }
        }
        items.add(new AdapterItem(TYPE_HEADER, context.getString(R.string.sounds_premium), null));
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isPro()) {
                items.add(new AdapterItem(TYPE_ITEM, list.get(i).getTitle(), list.get(i)));
            }
        }
        if (isLoading) {
            items.add(new AdapterItem(TYPE_LOADING, null, null));
        }
    }

    /**
     * Common base so one adapter type can hold header, sound and loading holders; onBindViewHolder
     * casts back by view type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One flat row: headers carry only a title, sound rows carry a title and a sound, and the
     * loading row carries neither, so getSound is only read for TYPE_ITEM rows.
     */
    private class AdapterItem {
        private int type;
        private String title;
        private str_sound sound;

        public AdapterItem(int type, String title, str_sound sound) {
            this.type = type;
            this.title = title;
            this.sound = sound;
        }

        public str_sound getSound() {
            return sound;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }
    }

    public static class ViewHolderHeader extends ViewHolder {
        TextView title;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.ITEM_TITLE);
        }
    }

    public static class ViewHolderItem extends ViewHolder {
        ImageView check;
        LinearLayout layout;
        TextView title;

        public ViewHolderItem(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ITEM_LAYOUT);
            title = itemView.findViewById(R.id.ITEM_TITLE);
            check = itemView.findViewById(R.id.ITEM_CHECK);
        }
    }

    public static class ViewHolderLoading extends ViewHolder {
        public ViewHolderLoading(View itemView) {
            super(itemView);
        }
    }

}
