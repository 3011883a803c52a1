/*
 * Shows nearby places from a list of str_api_foursquare items as cards holding the name, the
 * joined address and the distance in kilometres, and hands a tapped place to the abstract onOpen
 * that each subclass supplies. RecyclerView calls onCreateViewHolder to inflate a card and cache
 * its views in ViewHolder, then calls onBindViewHolder to fill that card for a position.
 * updateList swaps the whole list and rebinds every row.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_api_foursquare;

import java.util.List;

public abstract class AdapterLocations extends RecyclerView.Adapter<AdapterLocations.ViewHolder> {

    private Activity context;
    private List<str_api_foursquare> items;

    public AdapterLocations(Activity context, List<str_api_foursquare> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached while items is
        // null.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final str_api_foursquare item = items.get(position);

        holder.title.setText(item.getName());
        // Address parts are joined with a space after each one, so ["Main St", "City"] shows as
        // "Main St City ". The else branch clears text that a recycled holder may still carry from
        // another place.
        if (item.getLocation().getFormattedAddress() != null) {
            String data = "";
            for (int i = 0; i < item.getLocation().getFormattedAddress().length; i++) {
                data += item.getLocation().getFormattedAddress()[i] + " ";
            }
            holder.subtitle.setText(data);
        } else {
            holder.subtitle.setText("");
        }
        // Metres to kilometres, rounded to two decimals
        float distance = (float) Math.round(item.getLocation().getDistance() / (float) 1000 * 100) / 100;
        // For a distance of 1234, the expression above gives 1.234 × 100 = 123.4, which rounds to
        // 123 and then divides to 1.23, so the text reads "1.23 km".
        holder.distance.setText(String.valueOf(distance) + " km");

        // The listener is set again on each bind, so a recycled card opens the item it now shows
        // and not an earlier one.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOpen(item);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_locations_item, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView layout;
        TextView distance;
        TextView title;
        TextView subtitle;

        public ViewHolder(View view) {
            super(view);

            layout = (CardView) view.findViewById(R.id.ITEM_LAYOUT);
            distance = (TextView) view.findViewById(R.id.ITEM_DISTANCE);
            title = (TextView) view.findViewById(R.id.ITEM_TITLE);
            subtitle = (TextView) view.findViewById(R.id.ITEM_SUBTITLE);
        }
    }

    /**
     * Keeps the given reference rather than a copy, then redraws all rows; a null list empties the
     * view through getItemCount.
     */
    public void updateList(List<str_api_foursquare> list) {
        items = list;
        notifyDataSetChanged();
    }

    /**
     * Subclasses decide what opening a place means; it runs from the card's click listener on the
     * UI thread.
     */
    public abstract void onOpen(str_api_foursquare item);
}
