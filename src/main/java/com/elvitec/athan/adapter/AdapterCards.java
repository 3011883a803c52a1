/*
 * Shows wallpaper thumbnails as cards in a grid with a fixed number of columns, loading each image
 * through a Fresco SimpleDraweeView. The cell width is worked out once in the constructor from the
 * screen width and the column count. Each bind then applies that size, a placeholder hierarchy and
 * the image link, and gives clicks to AdapterInterface.onClick. The last card gets extra bottom
 * padding.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_api_wallpaper;
import com.elvitec.athan.util.Utils;

import java.util.List;

public class AdapterCards extends RecyclerView.Adapter<AdapterCards.ViewHolder> {

    private Activity context;
    private List<str_api_wallpaper> items;
    private int bottomPadding;
    private int widthCell;
    private int column;
    private AdapterInterface adapterInterface;

    public AdapterCards(Activity context, List<str_api_wallpaper> items, int column, int bottomPadding, AdapterInterface adapterInterface) {
        this.context = context;
        this.column = column;
        this.adapterInterface = adapterInterface;
        this.items = items;
        this.bottomPadding = bottomPadding;

        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Utils utils = new Utils(context);
        // Screen width split across the columns, minus 8 dp of margin. For example, on a 1080 px
        // screen with 2 columns, and with dipToPixels(8) returning 24, the width is 540 - 24 = 516
        // px. The height below is then (int)(516 * 0.7) = 361 px.
        widthCell = (int) ((float) metrics.widthPixels / (float) column - utils.dipToPixels(8));
    }

    public void updateList(List<str_api_wallpaper> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final AdapterCards.ViewHolder holder, int position) {
        final str_api_wallpaper item = items.get(position);
        
        // A fresh hierarchy is built on each bind. The same placeholder, center-cropped, shows
        // both while loading and when the load fails.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setPlaceholderImage(ContextCompat.getDrawable(context, R.mipmap.placeholder_cards), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(ContextCompat.getDrawable(context, R.mipmap.placeholder_cards), ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        holder.image.setHierarchy(hierarchy);

        String url = item.getFileLink1x(null);
        holder.image.setImageURI(Uri.parse(url));

        // The layout params are changed in place on every bind, so recycled cells keep the
        // computed size. The height is 0.7 of the width.
        holder.image.getLayoutParams().width = widthCell;
        holder.image.getLayoutParams().height = (int) ((float) widthCell * 0.7);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterInterface.onClick(item);
            }
        });

        // Both branches set padding, because a recycled holder may carry the last row's extra
        // padding.
        if(position == items.size() - 1) {
            holder.layout.setPadding(0, 0, 0, bottomPadding);
        } else {
            holder.layout.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public AdapterCards.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_wallpaper_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        SimpleDraweeView image;

        public ViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ITEM_LAYOUT);
            image = (SimpleDraweeView) view.findViewById(R.id.ITEM_ICON);
        }
    }

    public interface AdapterInterface {
        void onClick(str_api_wallpaper item);
    }
}
