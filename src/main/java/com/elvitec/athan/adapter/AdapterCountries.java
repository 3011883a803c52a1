/*
 * Shows a country list that can be filtered by prefix. list keeps every country, and items is the
 * filtered subset that the RecyclerView actually shows. search rebuilds items from list and
 * refreshes the view. Taps pass the country string to AdapterInterface.onClick.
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

import java.util.ArrayList;
import java.util.List;

public class AdapterCountries extends RecyclerView.Adapter<AdapterCountries.ViewHolder> {

    private Context context;
    /**
     * The full source list, copied from the caller so later changes to the caller's list do not
     * reach the adapter.
     */
    private List<String> list;
    /**
     * The currently shown subset of list, rebuilt by each search.
     */
    private List<String> items;
    private Typeface helveticaNeueThin;
    private AdapterInterface adapterInterface;
    private int bottomPadding;

    public AdapterCountries(Activity context, List<String> list, int bottomPadding, AdapterInterface adapterInterface) {
        this.context = context;
        this.list = new ArrayList<String>();
        this.items = new ArrayList<String>();
        this.list.addAll(list);
        this.bottomPadding = bottomPadding;
        this.adapterInterface = adapterInterface;
        helveticaNeueThin = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Thin.otf");
        // Fills items with everything, so the list starts unfiltered.
        search("");
    }

    /**
     * Empty text shows all entries. Otherwise an entry is kept only when its lower-cased form
     * starts with the lower-cased text. For example, "ger" keeps "Germany" but drops "Algeria",
     * where the match is at index 2 rather than 0.
     */
    public void search(String text) {

        if(text.length() == 0) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        } else {
            items.clear();
            for(int i = 0; i < list.size(); i++) {
                if(list.get(i).toLowerCase().indexOf(text.toLowerCase()) == 0) {
                    items.add(list.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the existing list instead of replacing it, so entries passed twice show twice.
     * Any active filter is cleared.
     */
    public void updateList(List<String> list) {
        this.list.addAll(list);
        search("");
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final AdapterCountries.ViewHolder holder, int position) {
        final String item = items.get(position);
        holder.title.setText(item);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapterInterface.onClick(item);
            }
        });

        // The last row gets the bottom padding and no divider. Both branches reset their values
        // for recycled holders.
        if(position == items.size() - 1) {
            holder.layout.setPadding(0, 0, 0, bottomPadding);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.layout.setPadding(0, 0, 0, 0);
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public AdapterCountries.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_countries_item, parent, false);
        return new ViewHolder(v, helveticaNeueThin);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        FrameLayout divider;
        TextView title;

        public ViewHolder(View view, Typeface typeface) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ITEM_LAYOUT);
            divider = (FrameLayout) view.findViewById(R.id.ITEM_DIVIDER);
            title = (TextView) view.findViewById(R.id.ITEM_TITLE);
            title.setTypeface(typeface);
        }
    }

    public interface AdapterInterface {
        void onClick(String country);
    }
}
