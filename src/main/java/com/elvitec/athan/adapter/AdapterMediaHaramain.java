/*
 * Lists prayer recordings as rows of prayer name and artist, optionally followed by one loading
 * row, and passes a tapped recording to the AdapterInterface given at construction. getItemCount
 * adds one slot when isLoadin is true, and getItemViewType marks every position past the real
 * items as that loading slot. onCreateViewHolder then inflates a different layout and holder
 * subclass for each type. setLoading and updateList change that state and force a full rebind.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_haramain;

import java.util.List;

public class AdapterMediaHaramain extends RecyclerView.Adapter<AdapterMediaHaramain.ViewHolder> {

    /**
     * These are view type ids returned by getItemViewType and matched in onCreateViewHolder; they
     * only need to differ from each other.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;
    private String audioUrl = "";
    private List<str_haramain> items;
    /**
     * When true, one extra row is appended after the items for the loading indicator.
     */
    private boolean isLoadin;
    private AdapterInterface adapterInterface;

    public AdapterMediaHaramain(Activity context, List<str_haramain> items, boolean isLoadin, AdapterInterface adapterInterface) {
        this.items = items;
        this.isLoadin = isLoadin;
        this.adapterInterface = adapterInterface;
    }

    @Override
    public int getItemCount() {
        // With three items and isLoadin true this returns 4; with a null list and isLoadin true it
        // returns 1, which is a lone loading row.
        return (items == null ? 0 : items.size()) + (isLoadin ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below items.size() are data rows. In the three-item example, position 3 is the
        // loading row, and a null list makes every position a loading row.
        if (items != null && items.size() > position) { // item
            return TYPE_ITEM;
        } else { // loading
            return TYPE_LOADING;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        // Loading rows get nothing bound here. The cast is valid because onCreateViewHolder built
        // a ViewHolderItem for TYPE_ITEM.
        if (viewType == TYPE_ITEM) {
            final ViewHolderItem viewHolder = (ViewHolderItem) holder;
            final str_haramain item = items.get(position);

            viewHolder.prayer.setText(item.getPrayer());
            viewHolder.artist.setText(item.getArtist());

            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapterInterface.onClick(item);
                }
            });
            // The divider is hidden only under the last real item, so it never separates the final
            // row from the loading row or the end of the list. Both branches set visibility
            // because holders are recycled between positions.
            if (position == items.size() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_media_haramain_item, parent, false);
            return new ViewHolderItem(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_loading, parent, false);
            return new ViewHolderLoading(view);
        }
    }

    /**
     * This common base lets one adapter hold both kinds of row; it adds nothing to
     * RecyclerView.ViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }

    public static class ViewHolderLoading extends ViewHolder {
        TextView title;
        ProgressBar progressBar;

        public ViewHolderLoading(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.ITEM_TITLE);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            // The text colour is set in code once per loading holder, which overrides the colour
            // from the inflated layout.
            title.setTextColor(Color.parseColor("#1C1C1C"));
        }
    }

    public static class ViewHolderItem extends ViewHolder {
        LinearLayout layout;
        FrameLayout divider;
        TextView prayer;
        TextView artist;

        public ViewHolderItem(View view) {
            super(view);

            layout = (LinearLayout) view.findViewById(R.id.ITEM_LAYOUT);
            divider = (FrameLayout) view.findViewById(R.id.ITEM_DIVIDER);
            prayer = (TextView) view.findViewById(R.id.ITEM_PRAYER);
            artist = (TextView) view.findViewById(R.id.ITEM_ARTIST);
        }
    }

    /**
     * Adding or removing the trailing row changes getItemCount by one, so the whole list is
     * redrawn.
     */
    public void setLoading(boolean isLoadin) {
        this.isLoadin = isLoadin;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given reference rather than a copy and leaves isLoadin unchanged, so a visible
     * loading row stays until setLoading(false) is called.
     */
    public void updateList(List<str_haramain> list) {
        items = list;
        notifyDataSetChanged();
    }

    public interface AdapterInterface {
        public void onClick(str_haramain item);
    }
}
