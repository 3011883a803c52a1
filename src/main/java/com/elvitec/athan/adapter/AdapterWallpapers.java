/*
 * Shows wallpaper thumbnails loaded through Glide, plus one loading cell after them while
 * isLoading is set. Each thumbnail is marked current when it matches the wallpaper name read from
 * preferences, and carries a premium badge unless ads are removed. A tap goes to onOpen, which
 * forwards to the AdapterInterface passed to the longer constructor. Whether that interface is set
 * also decides whether position 0 is drawn as the bundled background.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_api_wallpaper;

import java.util.List;

/**
 * Wallpaper thumbnails. The main screen's picker overrides onOpen and shows the built-in default
 * first; the grids of the wallpapers screen hand a tap to their AdapterInterface instead.
 */
public class AdapterWallpapers extends RecyclerView.Adapter<AdapterWallpapers.ViewHolder> {
    public final int TYPE_IMAGE = 0, TYPE_LOADING = 1;
    private Activity context;
    private boolean isLoading;
    private List<str_api_wallpaper> items;
    /**
     * Current app wallpaper name from preferences: default means the bundled background, and any
     * other value is compared with a wallpaper's file name without .png.
     */
    private String bg;
    private AdapterInterface adapterInterface;

    /**
     * Leaves adapterInterface null, which makes position 0 the bundled background in bindImage.
     */
    public AdapterWallpapers(Activity context, List<str_api_wallpaper> items) {
        this.context = context;
        this.items = items;
        this.isLoading = false;
        bg = ((AppAthan) context.getApplication()).getPreference().getAppWallpaper();
    }

    /**
     * A grid of server or saved wallpapers, every item a wallpaper of its own (no built-in default
     * at the head). The grid's span is set by its layout manager and no item gets extra padding.
     */
    public AdapterWallpapers(Activity context, List<str_api_wallpaper> items, int column, int bottomPadding, AdapterInterface adapterInterface) {
        // Chaining reads the wallpaper preference through the shorter constructor before the
        // interface is stored.
        this(context, items);
        this.adapterInterface = adapterInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_wallpaper_item, parent, false);
                holder = new ViewHolderItem(view);
                break;
            default:
            case TYPE_LOADING:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_wallpaper_loading, parent, false);
                holder = new ViewHolderLoading(view);
                break;
        }
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_IMAGE:
                bindImage((ViewHolderItem) holder, position);
                break;
            case TYPE_LOADING:
                break;
        }
    }

    /**
     * The loading cell comes after the wallpapers: with 10 wallpapers and isLoading true there are
     * 11 cells, and position 10 is the loading one.
     */
    @Override
    public int getItemCount() {
        return (items == null ? 0 : items.size()) + (isLoading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= (items == null ? 0 : items.size()) ? TYPE_LOADING : TYPE_IMAGE;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        notifyDataSetChanged();
    }

    /**
     * Re-reads the wallpaper preference so the current marker moves; otherwise bg is read only in
     * the constructor.
     */
    public void updateBackground() {
        bg = ((AppAthan) context.getApplication()).getPreference().getAppWallpaper();
        notifyDataSetChanged();
    }

    public void updateList(List<str_api_wallpaper> list) {
        items = list;
        notifyDataSetChanged();
    }

    /**
     * Forwards the tap to the interface. With the two-argument constructor that reference is null,
     * so a tap throws NullPointerException unless a subclass overrides this method.
     */
    public void onOpen(final str_api_wallpaper item) {
        adapterInterface.onClick(item);
    }

    private void bindImage(final ViewHolderItem holder, final int position) {
        final str_api_wallpaper item = items.get(position);

        // Without an interface, the first slot stands for the bundled background: it shows
        // ic_background instead of its thumbnail and is marked current when bg is default. A tap
        // still passes items.get(0) to onOpen.
        if (position == 0 && adapterInterface == null) {
            if (bg.equals("default")) {
                holder.current.setVisibility(View.VISIBLE);
            } else {
                holder.current.setVisibility(View.GONE);
            }
            Glide.with(holder.itemView.getContext())
                    .load(R.mipmap.ic_background)
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher))
                    .apply(RequestOptions.errorOf(R.mipmap.ic_launcher))
                    .into(holder.image);
        } else {
            // replace removes every .png, so a file named night.png matches a bg of night.
            if (bg.equals(item.getFilename().replace(".png", ""))) {
                holder.current.setVisibility(View.VISIBLE);
            } else {
                holder.current.setVisibility(View.GONE);
            }
            Glide.with(holder.itemView.getContext())
                    .load(item.getFileThumbnailLink(context))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher))
                    .apply(RequestOptions.errorOf(R.mipmap.ic_launcher))
                    .into(holder.image);
        }

        // Check if is remove ads
        if (!((AppAthan) context.getApplication()).getPreference().getAdsRemove()) {
            // Check if is premium
            if (item.getPremium() != null && item.getPremium().equalsIgnoreCase("YES")) {
                // The badge shows only when ads are not removed and premium equals YES in any
                // letter case; a null premium counts as not premium.
                holder.pro.setVisibility(View.VISIBLE);
            } else {
                holder.pro.setVisibility(View.GONE);
            }
        } else {
            holder.pro.setVisibility(View.GONE);
        }

        // Rebound on every bind so a recycled cell reports the wallpaper it now shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpen(item);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * current and pro are overlays whose visibility is set on every bind.
     */
    public static class ViewHolderItem extends ViewHolder {
        ImageView image;
        TextView current, pro;

        public ViewHolderItem(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ITEM_IMAGE);
            current = itemView.findViewById(R.id.ITEM_CURRENT);
            pro = itemView.findViewById(R.id.ITEM_PRO);
        }
    }

    public static class ViewHolderLoading extends ViewHolder {
        public ViewHolderLoading(View itemView) {
            super(itemView);
        }
    }

    public interface AdapterInterface {
        void onClick(str_api_wallpaper item);
    }

}
