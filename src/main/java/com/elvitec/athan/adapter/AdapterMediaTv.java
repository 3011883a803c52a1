/*
 * Shows TV channels as cards, each with a title and a preview image loaded by Glide, spaced so
 * that the gap at each outer end matches the gap between neighbouring cards. The constructor
 * converts 8dp and 16dp to pixels once. onBindViewHolder sets each card's margins from its
 * position and the default locale's language. Only the icon is clickable, and its tap goes through
 * onPlay, which by default forwards the channel to the AdapterInterface.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_islamic_channels;

import java.util.List;
import java.util.Locale;

/**
 * onPlay runs when a channel's icon is tapped: a subclass overrides it, or the AdapterInterface
 * given to the constructor receives the channel.
 */
public class AdapterMediaTv extends RecyclerView.Adapter<AdapterMediaTv.ViewHolder> {

    private Activity context;
    private List<str_islamic_channels> items;
    private AdapterInterface adapterInterface;
    private int dp8;
    /**
     * Both sizes come from the application's dipToPixels, which needs the Activity's Application
     * to be an AppAthan for the cast to succeed.
     */
    private int dp16;

    public AdapterMediaTv(Activity context, @NonNull List<str_islamic_channels> items, AdapterInterface adapterInterface) {
        this(context, items);
        // Chains to the two-argument constructor, so the pixel sizes exist before the callback is
        // stored.
        this.adapterInterface = adapterInterface;
    }

    public AdapterMediaTv(Activity context, @NonNull List<str_islamic_channels> items) {
        this.context = context;
        this.items = items;

        dp8 = (int) ((AppAthan) context.getApplication()).getUtils().dipToPixels(8);
        dp16 = (int) ((AppAthan) context.getApplication()).getUtils().dipToPixels(16);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Take three cards in a left-to-right locale: position 0 gets 16dp left and 8dp right,
     * position 1 gets 8dp on both sides, and position 2 gets 8dp left and 16dp right. Neighbouring
     * cards therefore sit 8 + 8 = 16dp apart, the same as the ends, and Arabic swaps the sides.
     * Every bind sets all four margins because holders are recycled. The margin cast needs the
     * card's parent in list_tv_item to be a FrameLayout.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final str_islamic_channels item = items.get(position);

        holder.tvTitle.setText(item.getTitle());
        // Because the image loads into the holder's own ImageView, Glide replaces any request left
        // over from the item this recycled holder showed before.
        Glide.with(context).load(item.getPreview()).into(holder.ivIcon);
        // The listener is on ivIcon only, so the title and the rest of the card do not call onPlay
        // from here.
        holder.ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlay(item);
            }
        });
        // Mirror the edge margins for right-to-left Arabic layout
        if (Locale.getDefault().getLanguage().equals("ar")) {
            ((FrameLayout.LayoutParams)holder.cvCard.getLayoutParams()).setMargins(position == getItemCount() - 1 ? dp16 : dp8, dp8, position == 0 ? dp16 : dp8, dp8);
        } else {
            ((FrameLayout.LayoutParams)holder.cvCard.getLayoutParams()).setMargins(position == 0 ? dp16 : dp8, dp8,  position == getItemCount() - 1 ? dp16 : dp8, dp8);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_tv_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cvCard;
        private TextView tvTitle;
        private ImageView ivIcon;

        public ViewHolder(View view) {
            super(view);

            cvCard = view.findViewById(R.id.ITEM_CARD);
            tvTitle = view.findViewById(R.id.ITEM_TITLE);
            ivIcon = view.findViewById(R.id.ITEM_ICON);
        }
    }

    /**
     * Keeps the reference rather than a copy and redraws all rows, so the new first and last cards
     * get their wider outer margins.
     */
    public void updateList(List<str_islamic_channels> list) {
        items = list;
        notifyDataSetChanged();
    }

    /**
     * The base version needs the adapterInterface from the three-argument constructor. With the
     * two-argument constructor it stays null, so a subclass must override this method.
     */
    public void onPlay(str_islamic_channels item) {
        adapterInterface.onClick(item);
    }

    public interface AdapterInterface {
        void onClick(str_islamic_channels item);
    }
}
