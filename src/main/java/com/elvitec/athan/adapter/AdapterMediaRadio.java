/*
 * Shows radio channels as tappable items, each with a title and a preview image loaded by Glide,
 * and pads only the two outer ends of the list. The constructor converts 8dp to pixels once
 * through the application's utilities. onBindViewHolder picks which end gets that padding from the
 * position and the default locale's language. Taps go through onPlay, which by default forwards
 * the channel to the AdapterInterface.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_islamic_channels;

import java.util.List;
import java.util.Locale;

/**
 * onPlay runs when a channel row is tapped: a subclass overrides it, or the AdapterInterface given
 * to the constructor receives the channel. Rows whose items have no preview are left to Glide's
 * own handling.
 */
public class AdapterMediaRadio extends RecyclerView.Adapter<AdapterMediaRadio.ViewHolder> {

    private Activity context;
    private List<str_islamic_channels> items;
    private AdapterInterface adapterInterface;
    /**
     * This is 8dp in pixels, cached because every bind uses it.
     */
    private int dp8;

    public AdapterMediaRadio(Activity context, @NonNull List<str_islamic_channels> items, AdapterInterface adapterInterface) {
        this(context, items);
        // Delegates first, so context, items and dp8 are set before the callback is stored.
        this.adapterInterface = adapterInterface;
    }

    public AdapterMediaRadio(Activity context, @NonNull List<str_islamic_channels> items) {
        this.context = context;
        this.items = items;

        // The Activity's Application must be an AppAthan, or this cast throws ClassCastException.
        dp8 = (int) ((AppAthan) context.getApplication()).getUtils().dipToPixels(8);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final str_islamic_channels item = items.get(position);

        holder.tvTitle.setText(item.getTitle());
        // Because the image loads into the holder's own ImageView, Glide replaces any earlier
        // request that a recycled holder still had.
        Glide.with(context).load(item.getPreview()).into(holder.ivIcon);
        holder.llLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlay(item);
            }
        });

        holder.llLayout.setPadding(position == 0 ? dp8 : 0, 0, position == getItemCount() - 1 ? dp8 : 0, 0);
        // Mirror the edge padding for right-to-left Arabic layout
        if (Locale.getDefault().getLanguage().equals("ar")) {
            holder.llLayout.setPadding(position == getItemCount() - 1 ? dp8 : 0, 0, position == 0 ? dp8 : 0, 0);
        } else {
            holder.llLayout.setPadding(position == 0 ? dp8 : 0, 0, position == getItemCount() - 1 ? dp8 : 0, 0);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_radio_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llLayout;
        private TextView tvTitle;
        private ImageView ivIcon;

        public ViewHolder(View view) {
            super(view);

            llLayout = view.findViewById(R.id.ITEM_LAYOUT);
            tvTitle = view.findViewById(R.id.ITEM_TITLE);
            ivIcon = view.findViewById(R.id.ITEM_ICON);
        }
    }

    /**
     * Keeps the given reference and redraws every row, which also recomputes the end padding,
     * since the last position may have changed.
     */
    public void updateList(List<str_islamic_channels> list) {
        items = list;
        notifyDataSetChanged();
    }

    /**
     * The base version uses the adapterInterface from the three-argument constructor. The
     * two-argument constructor leaves it null, so with that constructor a subclass must override
     * this method.
     */
    public void onPlay(str_islamic_channels item) {
        adapterInterface.onClick(item);
    }

    public interface AdapterInterface {
        void onClick(str_islamic_channels item);
    }
}
