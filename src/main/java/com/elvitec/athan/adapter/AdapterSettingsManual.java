/*
 * Builds a short settings list for manual location and passes taps to the subclass. generateList
 * creates two rows, an item and a header, and the binding code picks a header or item layout from
 * each row's type. Item rows get a visible switch in place of the arrow, and every tap on an item
 * row goes to the abstract onOpen, which decides what happens next.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_settings_manual;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterSettingsManual extends RecyclerView.Adapter<AdapterSettingsManual.ViewHolder> {

    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;

    /**
     * Its application must be AppAthan, since the city row reads the auto-detect preference
     * through that cast.
     */
    private Activity context;
    private List<str_settings_manual> items;

    public AdapterSettingsManual(Activity context) {
        this.context = context;
        generateList();
    }

    /**
     * Only the city and location ids have a case here; for the city row the switch mirrors the
     * stored auto-detect flag, while the location row takes its title from the item.
     */
    private void itemConfig(final str_settings_manual item, ViewHolderItem holder) {
        switch (item.getId()) {
            case ID_MANUAL_CITY:
                holder.choose.setChecked(((AppAthan) context.getApplication()).getPreference().isAutoDetect());
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                // The adapter takes no action itself; the subclass's onOpen receives the tapped
                // item and handles it.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpen(item);
                    }
                });
                break;
            case ID_MANUAL_LOCATION:
                holder.title.setText(item.getTitle());
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpen(item);
                    }
                });
                break;
        }
    }

    /**
     * Called from the constructor, so the list exists before the first getItemCount.
     */
    public void generateList() {
        if (this.items != null) {
            this.items.clear();
        }

        this.items = new ArrayList<>();

        // Position 0 is the location item and position 1 is the search header.
        this.items.add(new str_settings_manual(str_settings_manual.id_settings.ID_MANUAL_LOCATION, str_settings_manual.type.TYPE_ITEM));
        this.items.add(new str_settings_manual(str_settings_manual.id_settings.ID_MANUAL_SEARCH, str_settings_manual.type.TYPE_HEADER));

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (this.items == null) ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only header-typed rows map to TYPE_HEADER; anything else uses the item layout and
        // holder.
        return (this.items.get(position).getType() == str_settings_manual.type.TYPE_HEADER) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        str_settings_manual item = this.items.get(position);

        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                // Header text comes from the item's own title.
                holder.title.setText(item.getTitle());
                break;
            case TYPE_ITEM:
                // The cast holds because onCreateViewHolder creates a ViewHolderItem for every
                // non-header type.
                ViewHolderItem holderItem = (ViewHolderItem) holder;
                itemConfig(item, holderItem);
                break;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;

        switch (viewType) {
            case TYPE_HEADER:
                View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings_header, parent, false);
                holder = new ViewHolder(viewHeader);
                break;
            case TYPE_ITEM:
            default:
                View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings_item, parent, false);
                holder = new ViewHolderItem(viewItem);
                break;
        }

        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView title;

        public ViewHolder(View layout) {
            super(layout);

            this.layout = (LinearLayout)layout.findViewById(R.id.ITEM_LAYOUT);
            this.title = (TextView)layout.findViewById(R.id.ITEM_TITLE);
        }
    }

    public class ViewHolderItem extends ViewHolder {
        ImageView arrow;
        SwitchCompat choose;

        public ViewHolderItem(View layout) {
            super(layout);

            this.arrow = (ImageView) layout.findViewById(R.id.ITEM_ARROW);
            this.choose = (SwitchCompat) layout.findViewById(R.id.ITEM_SWITCH);
            // With the switch not clickable, taps fall through to the row layout, whose listener
            // calls onOpen.
            this.choose.setClickable(false);
        }
    }

    /**
     * Called on the main thread from a row's click listener, with the tapped row's item.
     */
    public abstract void onOpen(str_settings_manual item);
}
