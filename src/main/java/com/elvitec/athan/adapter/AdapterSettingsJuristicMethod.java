/*
 * Shows the two juristic methods, Shafii and Hanafi, as a radio list and checks the one saved in
 * preferences. The list is fixed and built in code, with no database lookup. Binding draws the
 * rows, and a tap passes the row's data to the AdapterInterface callback, which decides whether to
 * save it.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_settings_calculation_method;
import com.elvitec.athan.util.Preference;

import java.util.ArrayList;
import java.util.List;

public class AdapterSettingsJuristicMethod extends RecyclerView.Adapter<AdapterSettingsJuristicMethod.ViewHolder>{
    private Context context;
    private List<str_settings_calculation_method> items;
    private int bottomPadding;
    private Typeface helveticaNeueThin;
    /**
     * Saved juristic method read in the constructor; it is compared against the row position when
     * binding.
     */
    private int choose;
    private AdapterInterface adapterInterface;

    public interface AdapterInterface {
        void onOpen(str_settings_calculation_method settings);
    }

    public AdapterSettingsJuristicMethod(Activity context, int bottomPadding, AdapterInterface adapterInterface) {
        Preference preference = new Preference(context);
        this.context = context;
        this.adapterInterface = adapterInterface;
        this.bottomPadding = bottomPadding;
        this.helveticaNeueThin = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue-Thin.otf");
        this.choose = preference.getSettingsJuristicMethod();
        generateList();
    }

    /**
     * Both rows reuse the calculation-method record type with a null subtitle and zeroed numeric
     * fields, so only the id and title matter here.
     */
    public void generateList(){
        if (items != null) {
            items.clear();
        }

        items = new ArrayList<>();
        // Ids 0 and 1 equal the row positions 0 and 1, which is what lets the bind step compare
        // the saved value with the position.
        items.add(new str_settings_calculation_method(0, context.getString(R.string.juristic_method_shafii), null, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        items.add(new str_settings_calculation_method(1, context.getString(R.string.juristic_method_hanafi), null, 0, 0,0, 0, 0, 0, 0, 0, 0));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final str_settings_calculation_method item = items.get(position);

        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getSubtitle());

        // Both rows have a null subtitle, so the subtitle view is hidden for each of them.
        if (item.getSubtitle() == null) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
        }

        // Set again on each bind so that a recycled holder reports its current item.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterInterface.onOpen(item);
            }
        });

        // Compared by position; with the saved value 1 the Hanafi row at position 1 is checked,
        // and a value outside 0 and 1 leaves both rows unchecked.
        if (position == choose) {
            holder.check.setImageResource(R.mipmap.ic_radio_button_checked_white_24dp);
        } else {
            holder.check.setImageResource(R.mipmap.ic_radio_button_unchecked_white_24dp);
        }

        // The last row gets the bottom padding and no divider; the else branch undoes this on
        // recycled holders.
        if(position == items.size()-1){
            holder.layout.setPadding(0,0,0,bottomPadding);
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.layout.setPadding(0,0,0,0);
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_settings_method_item, parent, false);
        return new ViewHolder(view, helveticaNeueThin);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Inner class, because it needs the adapter's context to read the toolbar colour used to tint
     * the radio icon.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView subtitle;
        LinearLayout layout;
        FrameLayout divider;
        ImageView check;

        public ViewHolder(View itemView, Typeface helveticaNeueThin) {
            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.ITEM_LAYOUT);
            divider = (FrameLayout) itemView.findViewById(R.id.ITEM_DIVIDER);
            title = (TextView) itemView.findViewById(R.id.ITEM_TITLE);
            subtitle = (TextView) itemView.findViewById(R.id.ITEM_SUB);
            check = (ImageView) itemView.findViewById(R.id.ITEM_CHECK);

            subtitle.setTypeface(helveticaNeueThin);
            title.setTypeface(helveticaNeueThin);

            Preference preference = new Preference(context);
            check.setColorFilter(preference.getToolbarColor(), PorterDuff.Mode.SRC_ATOP);
        }
    }

}
