/*
 * Shows a list of str_islamic_channels as rows, each with a title and a rounded, bordered preview
 * image loaded from the item's preview string parsed as a URI, and passes row taps to an
 * AdapterInterface. The constructor loads one thin font from assets, and onCreateViewHolder hands
 * it to each new ViewHolder, which looks up its views once. onBindViewHolder fills a recycled
 * holder from the current list and gives only the last row extra bottom padding and no divider.
 * updateList swaps in a new list and redraws every row.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_islamic_channels;
import com.elvitec.athan.util.Utils;

import java.util.List;

public class AdapterIslamicChannels extends RecyclerView.Adapter<AdapterIslamicChannels.ViewHolder>{

    private Typeface helveticaNeueThin;
    private List<str_islamic_channels> items;
    private Context context;
    private int bottomPadding;
    private AdapterInterface adapterInterface;

    public AdapterIslamicChannels(Activity context, List<str_islamic_channels> items, int bottomPadding, AdapterInterface adapterInterface){

        this.adapterInterface = adapterInterface;
        this.context = context;
        this.items = items;
        this.bottomPadding = bottomPadding;
        // The font is loaded once per adapter, and every holder shares this one Typeface instead
        // of reading the asset on each bind.
        this.helveticaNeueThin = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Thin.otf");

    }

    /**
     * Only the reference is stored, so later changes to the passed list show on the next rebind;
     * notifyDataSetChanged redraws all rows because no per-item change is reported.
     */
    public void updateList(List<str_islamic_channels> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives and
        // onBindViewHolder is not called until then.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The item is final so the click listener created below keeps the item of this bind; each
        // rebind replaces the listener, so a recycled row never reports its previous item.
        final str_islamic_channels tmpItem = items.get(position);

        holder.title.setText(tmpItem.getTitle());

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterInterface.onClick(tmpItem);
            }
        });

        // A new hierarchy is built on every bind: the placeholder shows while loading, the
        // launcher icon shows on failure, and corners get a 200f radius with a 1f border width
        // passed through Utils.dipToPixels.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.main_list_background))
                .setFailureImage(ContextCompat.getDrawable(context, R.mipmap.ic_launcher))
                .setRoundingParams(new RoundingParams().setCornersRadius(200f).setBorder(Color.parseColor("#89cae7"), new Utils(context).dipToPixels(1f)))
                .build();

        Log.i("url", tmpItem.getPreview());
        // The hierarchy is set before setImageURI so that this load uses the placeholder, failure
        // image and rounding.
        holder.preview.setHierarchy(hierarchy);
        holder.preview.setImageURI(Uri.parse(tmpItem.getPreview()));

        // With 5 items, only position 4 gets bottomPadding and a hidden divider; other rows are
        // reset to zero padding and a visible divider because a recycled holder may still carry
        // last-row settings.
        if(position == items.size()-1){
            holder.layout.setPadding(0, 0, 0, bottomPadding);
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.layout.setPadding(0, 0, 0, 0);
            holder.divider.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Caches the row's views once, at creation, so binding does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layout;
        FrameLayout divider;
        SimpleDraweeView preview;
        TextView title;

        public ViewHolder(View itemView, Typeface helveticaNeueThin) {

            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.ITEM_LAYOUT);
            divider = (FrameLayout) itemView.findViewById(R.id.ITEM_DIVIDER);

            preview = (SimpleDraweeView) itemView.findViewById(R.id.ITEM_ICON);
            title = (TextView) itemView.findViewById(R.id.ITEM_TITLE);
            // The shared font is applied once per holder here rather than on every bind.
            title.setTypeface(helveticaNeueThin);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout params apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_islamic_channels_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView, helveticaNeueThin);

        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Callback that receives the item whose row was tapped.
     */
    public interface AdapterInterface{
        void onClick(str_islamic_channels tmpItem);
    }

}
