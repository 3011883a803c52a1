/*
 * Shows the six prayers from fixed arrays and reads each row's on/off state from Preference when
 * the row is bound. A tap stores the opposite of the saved value and then redraws every row, so
 * the switch always shows what is stored rather than its own state. Bottom padding is reset on
 * every bind, so a recycled row does not keep the extra space that belongs to the last row.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.util.Preference;

/**
 * One row per prayer with a switch for its notification. A tap on the row turns that prayer's
 * notification on or off.
 */
public class AdapterAthanNotifications extends RecyclerView.Adapter<AdapterAthanNotifications.ViewHolder> {

    private Activity context;
    private int bottomPadding;
    /**
     * items and titles are parallel arrays: index i of one must match index i of the other.
     * getItemCount uses items.length, so both arrays need the same length and order.
     */
    private Preference.prayer_type[] items = {Preference.prayer_type.ID_FAJR, Preference.prayer_type.ID_SUNRISE,
            Preference.prayer_type.ID_DHUDHR, Preference.prayer_type.ID_ASR, Preference.prayer_type.ID_MAGHRIB,
            Preference.prayer_type.ID_ISHA};
    private int[] titles = {R.string.prayer_fajr, R.string.prayer_sunrise, R.string.prayer_dhuhr, R.string.prayer_asr,
            R.string.prayer_maghrib, R.string.prayer_isha};

    public AdapterAthanNotifications(Activity context, int bottomPadding) {
        this.context = context;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Preference.prayer_type item = items[position];
        // A new Preference is created on each bind, and the click listener captures it together
        // with this row's prayer.
        final Preference preference = new Preference(context);

        holder.title.setText(titles[position]);
        holder.choose.setChecked(preference.isPrayer(item));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is read again at click time, so two quick taps flip it twice
                // instead of writing the same value twice.
                preference.setPrayer(item, !preference.isPrayer(item));
                notifyDataSetChanged();
            }
        });
        // Only the last row gets the extra bottom padding.
        holder.layout.setPadding(holder.layout.getPaddingLeft(), 0, holder.layout.getPaddingRight(), position == items.length - 1 ? bottomPadding : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the shared settings row layout; the holder adapts it for this list.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView title;
        SwitchCompat choose;

        public ViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.ITEM_LAYOUT);
            title = (TextView) view.findViewById(R.id.ITEM_TITLE);
            choose = (SwitchCompat) view.findViewById(R.id.ITEM_SWITCH);
            // The switch only mirrors the stored preference; the row's listener changes it.
            choose.setClickable(false);
            // The shared layout carries an arrow for other settings rows, so here the switch is
            // shown and the arrow is hidden.
            choose.setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.ITEM_ARROW)).setVisibility(View.GONE);
        }
    }
}
