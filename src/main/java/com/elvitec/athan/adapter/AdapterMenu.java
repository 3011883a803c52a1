/*
 * Shows str_menu entries as cells, each with a name, an image resource and a background image
 * tinted with one shared color, and reports icon taps with the position and item through an
 * AdapterInterface. The color and the list can each be replaced later; both updates call
 * notifyDataSetChanged so every visible cell is rebound with the new values. A thin font loaded
 * once in the constructor is handed to each ViewHolder when it is created.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_menu;

import java.util.ArrayList;
import java.util.List;

public class AdapterMenu extends RecyclerView.Adapter<AdapterMenu.ViewHolder>{

    private List<str_menu> items;

    private Typeface helveticaNeueThin;
    private Context context;
    private int backgroundColor;
    private AdapterInterface adapterInterface;

    public AdapterMenu(Activity context, ArrayList<str_menu> list, int backgroundColor, AdapterInterface adapterInterface){

        this.context = context;
        this.items = list;
        this.backgroundColor = backgroundColor;
        this.adapterInterface = adapterInterface;

        this.helveticaNeueThin = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Thin.otf");

    }

    /**
     * Changing the color rebinds every cell, because the tint is applied only in onBindViewHolder.
     */
    public void updateBackgroundColor(int backgroundColor){
        this.backgroundColor = backgroundColor;
        notifyDataSetChanged();
    }

    /**
     * Stores the passed list as given and redraws all cells.
     */
    public void updateMenu(ArrayList<str_menu> list){
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final str_menu tmpItem = items.get(position);

        holder.name.setText(tmpItem.getName());
        // SRC_ATOP paints backgroundColor only over the image's non-transparent pixels, so the
        // drawable's shape stays and only its color changes.
        holder.background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        holder.icon.setImageResource(tmpItem.getImage());
        // Only the icon is clickable, not the whole cell layout.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the cell is bound; every list change here goes
                // through notifyDataSetChanged, which rebinds the cells and refreshes the captured
                // positions.
                adapterInterface.onOpenMenu(position, tmpItem);
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView, helveticaNeueThin);

        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Callback that receives both the tapped position and its menu entry.
     */
    public interface AdapterInterface{
        void onOpenMenu(int position, str_menu item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layout;
        ImageView icon;
        ImageView background;
        TextView name;

        public ViewHolder(View itemView, Typeface helveticaNeueThin) {
            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.ITEM_LAYOUT);
            icon = (ImageView) itemView.findViewById(R.id.ITEM_ICON);
            background = (ImageView) itemView.findViewById(R.id.ITEM_BACKGROUND);
            name = (TextView) itemView.findViewById(R.id.ITEM_NAME);
            // The name is the only view given the shared font.
            name.setTypeface(helveticaNeueThin);

        }
    }

}
