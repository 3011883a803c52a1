/*
 * Shows str_api_foursquare venues as rows with a name, the formatted address lines joined by
 * spaces, and a distance in kilometres or miles chosen by the Preference metric setting, and
 * passes row taps to an AdapterInterface. A thin font loaded once in the constructor is passed
 * into each ViewHolder and applied to all three text views. onBindViewHolder rebuilds every field
 * from the item, so nothing from a recycled holder carries over. The last row gets bottomPadding
 * and no divider, and updateList swaps the list and rebinds everything.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_api_foursquare;
import com.elvitec.athan.util.Preference;

import java.util.List;

public class AdapterPlaces extends RecyclerView.Adapter<AdapterPlaces.ViewHolder>{

    private Typeface helveticaNeueThin;
    private List<str_api_foursquare> items;
    private Context context;
    private int bottomPadding;
    private AdapterInterface adapterInterface;

    public AdapterPlaces(Activity context, List<str_api_foursquare> items, int bottomPadding, AdapterInterface adapterInterface){

        this.context = context;
        this.items = items;
        this.bottomPadding = bottomPadding;
        this.adapterInterface = adapterInterface;

        this.helveticaNeueThin = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Thin.otf");
    }

    public void updateList(List<str_api_foursquare> newList){
        this.items = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final str_api_foursquare tmpItem = items.get(position);

        holder.title.setText(tmpItem.getName());

        // The address is cleared to "" when the array is null so a recycled row does not keep an
        // earlier venue's address.
        if(tmpItem.getLocation().getFormattedAddress() != null) {
            String stringFormattedAddress = "";
            // Each line is followed by a space, so the lines "1 Main St" and "Town" become "1 Main
            // St Town " with a trailing space.
            for(int h=0; h<tmpItem.getLocation().getFormattedAddress().length; h++){
                stringFormattedAddress += tmpItem.getLocation().getFormattedAddress()[h] + " ";
            }
            holder.address.setText(stringFormattedAddress);
        }else{
            holder.address.setText("");
        }

        // The unit setting is read on every bind, so a changed preference shows on the next rebind
        // without rebuilding the adapter.
        if(new Preference(context).getSettingsMetric() == Preference.METRIC_KM){
            // Divides the distance by 1000 and rounds to two decimals via an int: 1234 gives
            // 1.234, then 123.4, rounds to 123, then 1.23 km.
            float distanceInKm = Math.round(tmpItem.getLocation().getDistance()/1000f * 100) / 100f;
            holder.distance.setText(String.valueOf(distanceInKm) + " km");
        }else{
            // Same rounding after converting kilometres with 0.621371: 1234 gives 0.76677, then
            // 76.677, rounds to 77, then 0.77 miles.
            float distanceInMiles = Math.round(tmpItem.getLocation().getDistance()/1000f * 0.621371f * 100) / 100f;
            holder.distance.setText(String.valueOf(distanceInMiles) + " miles");
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the venue captured at this bind.
                adapterInterface.onClick(tmpItem);
            }
        });

        // With 4 items only position 3 gets bottomPadding and a hidden divider; the others are
        // reset because holders are reused.
        if(position == items.size()-1){
            holder.layout.setPadding(0, 0, 0, bottomPadding);
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.layout.setPadding(0, 0, 0, 0);
            holder.divider.setVisibility(View.VISIBLE);
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layout;
        FrameLayout divider;
        TextView distance;
        TextView title;
        TextView address;

        public ViewHolder(View itemView, Typeface helveticaNeueThin) {

            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.ITEM_LAYOUT);
            divider = (FrameLayout) itemView.findViewById(R.id.ITEM_DIVIDER);

            distance = (TextView) itemView.findViewById(R.id.ITEM_DISTANCE);
            title = (TextView) itemView.findViewById(R.id.ITEM_TITLE);
            address = (TextView) itemView.findViewById(R.id.ITEM_ADDRESS);
            // All three text views share the one font loaded by the adapter.
            title.setTypeface(helveticaNeueThin);
            address.setTypeface(helveticaNeueThin);
            distance.setTypeface(helveticaNeueThin);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_places_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView, helveticaNeueThin);

        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Callback that receives the tapped venue.
     */
    public interface AdapterInterface{
        void onClick(str_api_foursquare tmpItem);
    }

}
