/*
 * Shows a fixed grid of six bundled mipmap backgrounds, identified by resource name. The
 * constructor measures the screen once so every cell is a square of screen width divided by the
 * column count. Each bind loads the image through Glide from the resource id resolved for its
 * name, and a tap passes that name to the listener.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.elvitec.athan.R;
import com.elvitec.athan.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdapterWearBackground extends
        RecyclerView.Adapter<AdapterWearBackground.ViewHolder> {

    private Context context;
    private AdapterInterface adapterInterface;
    private List<String> items;
    private Utils utils;

    /**
     * Side length of each square cell in pixels, fixed at construction; for example, 1080 px over
     * 3 columns gives 360. columns must be above zero or the integer division throws.
     */
    private int widthCell;

    public AdapterWearBackground(Activity context, int columns, AdapterInterface listener) {
        this.context = context;
        this.adapterInterface = listener;
        this.items = new ArrayList<>();
        // The grid shows these names in this order, and the tapped cell's name is what the
        // listener receives.
        items.add("ic_wear_background_1");
        items.add("ic_wear_background_2");
        items.add("ic_wear_background_3");
        items.add("ic_wear_background_4");
        items.add("ic_wear_background_5");
        items.add("ic_wear_background_6");

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        widthCell = displayMetrics.widthPixels / columns;

        utils = new Utils(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_card_item, parent, false);
        holder = new ViewHolder(view);
        assert holder != null;
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final String item = items.get(position);
        // Glide loads the id that Utils.getResourceId returns for the name, the mipmap type and
        // this app's package.
        Glide.with(context)
                .load(utils.getResourceId(item,
                        "mipmap", context.getPackageName()))
                .into(holder.image);

        // Set on every bind so each image is a widthCell square regardless of the inflated
        // layout's size.
        holder.image.getLayoutParams().width = widthCell;
        holder.image.getLayoutParams().height = widthCell;

        // The listener captures this row's name and is replaced on each bind, so recycled cells
        // report the image they now show.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterInterface.onClick(item);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface AdapterInterface {
        void onClick(String name);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ITEM_LAYOUT);
            image = itemView.findViewById(R.id.ITEM_ICON);
        }
    }

}
