/*
 * Shows str_places.Prediction results as rows with a city title and a "city, country" subtitle
 * taken from each prediction's terms, and passes row taps to an AdapterInterface. One font loaded
 * in the constructor is passed into every ViewHolder at creation. As in the other list adapters,
 * the last row gets bottomPadding and no divider, and updateList replaces the list and rebinds all
 * rows.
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
import com.elvitec.athan.struct.str_places;

import java.util.List;

public class AdapterLocationSearch extends RecyclerView.Adapter<AdapterLocationSearch.ViewHolder>{

    private Typeface typefacSfRegular;
    private List<str_places.Prediction> items;
    private Context context;
    private int bottomPadding;
    private AdapterInterface adapterInterface;

    public AdapterLocationSearch(Activity context, List<str_places.Prediction> items, int bottomPadding, AdapterInterface adapterInterface){

        this.adapterInterface = adapterInterface;
        this.context = context;
        this.items = items;
        this.bottomPadding = bottomPadding;
        this.typefacSfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Text-Regular.otf");

    }

    public void updateList(List<str_places.Prediction> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can exist before any search has returned.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final str_places.Prediction tmpItem = items.get(position);

        // Text is set only when there are at least two terms; otherwise title and sub keep
        // whatever text the recycled holder last showed.
        if(tmpItem.getTerms() != null && tmpItem.getTerms().length > 1){

            // By default the last term is the country and the one before it is the city; for terms
            // A, B, C this gives country C and city B.
            String country = tmpItem.getTerms()[tmpItem.getTerms().length-1].getValue();
            String city = tmpItem.getTerms()[tmpItem.getTerms().length-2].getValue();

            // The first types entry equal to "locality" at index h replaces the city with
            // terms[h]; for types "locality", "political" and terms A, B, C the city becomes A.
            // The loop bound is the types length, so terms must have at least that many entries.
            for(int h=0; h<tmpItem.getTypes().length; h++){
                if(tmpItem.getTypes()[h].equals("locality")){
                    city = tmpItem.getTerms()[h].getValue();
                    break;
                }
            }

            holder.title.setText(city);
            // For the example above the subtitle reads "A, C".
            holder.sub.setText(city + ", " + country);

        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole prediction captured at bind time, not just the shown text.
                adapterInterface.onClick(tmpItem);
            }
        });

        // For a list of 3, only position 2 gets bottomPadding and a hidden divider; other rows are
        // reset because holders are recycled.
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
        TextView title;
        TextView sub;

        public ViewHolder(View itemView, Typeface typefacSfRegular) {
            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.ITEM_LAYOUT);
            divider = (FrameLayout) itemView.findViewById(R.id.ITEM_DIVIDER);

            title = (TextView) itemView.findViewById(R.id.ITEM_TITLE);
            sub = (TextView) itemView.findViewById(R.id.ITEM_SUB);

            // Both text views share the one font loaded by the adapter.
            title.setTypeface(typefacSfRegular);
            sub.setTypeface(typefacSfRegular);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_location_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView, typefacSfRegular);

        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public interface AdapterInterface{
        void onClick(str_places.Prediction tmpItem);
    }

}
