/*
 * Binds a list of str_app_promo to rows and loads each icon through Glide with a circle crop. What
 * opening an app means is left to the subclass through onAppOpen. updateList replaces the list as
 * a whole and redraws every row. getItemCount treats a null list as empty, so the adapter can be
 * created before any data arrives.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_app_promo;

import java.util.List;

/**
 * List of promoted apps: round icon, title, description and a "get" button. A tap on the row or
 * the button is handed to onAppOpen.
 */
public abstract class AdapterApps extends RecyclerView.Adapter<AdapterApps.ViewHolder> {

    /**
     * Used only as Glide's context, which ties the icon loads to this activity's lifecycle.
     */
    private Activity activity;
    private List<str_app_promo> items;

    public AdapterApps(Activity activity, List<str_app_promo> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Receives the item that was bound to the tapped row, captured when that row was bound.
     */
    public abstract void onAppOpen(str_app_promo app);

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (items == null) ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_app_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final str_app_promo app = items.get(position);

        holder.tvTitle.setText(app.getTitle());
        holder.tvDescription.setText(app.getDescription());
        // Holders are recycled, so into() replaces any load still pending for this ImageView
        // before starting the new one.
        Glide.with(activity).load(app.getIcon()).apply(RequestOptions.circleCropTransform()).into(holder.ivIcon);

        // A single listener is shared by the row and the get text, so both open the same app.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAppOpen(app);
            }
        };
        holder.layout.setOnClickListener(open);
        holder.tvGet.setOnClickListener(open);
    }

    /**
     * The list is stored as given, not copied, and notifyDataSetChanged redraws all rows.
     */
    public void updateList(List<str_app_promo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The views are looked up once per inflated row and reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView ivIcon;
        TextView tvTitle, tvDescription, tvGet;

        public ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.ITEM_LAYOUT);
            ivIcon = v.findViewById(R.id.ITEM_ICON);
            tvTitle = v.findViewById(R.id.ITEM_TITLE);
            tvDescription = v.findViewById(R.id.ITEM_SUBTITLE);
            tvGet = v.findViewById(R.id.ITEM_GET);
        }
    }
}
