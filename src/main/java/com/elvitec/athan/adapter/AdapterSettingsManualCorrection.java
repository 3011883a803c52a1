/*
 * Lets the user adjust each prayer's stored offset, one row per prayer in a fixed order.
 * onBindViewHolder titles the row, shows the current offset read from the preference and wires the
 * minus and plus buttons. Each press reads the stored value again, writes it back one lower or
 * higher, calls onUpdate and rebinds the list so the new number appears. The row tap is wired only
 * when an AdapterInterface was given, and only the last row gets the extra bottom padding.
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
import com.elvitec.athan.struct.str_settings_prayer;
import com.elvitec.athan.util.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per prayer time, each with minus and plus buttons that step that prayer's stored offset
 * by one. Subclasses react to each change through onUpdate. Built with an AdapterInterface, a tap
 * on a row also opens it there, to pick the offset from a list.
 */
public abstract class AdapterSettingsManualCorrection extends RecyclerView.Adapter<AdapterSettingsManualCorrection.ViewHolder> {
    private Activity context;
    private List<Preference.prayer_type> items;
    /**
     * Bottom padding in pixels, given only to the last row; it is 0 when the single-argument
     * constructor is used.
     */
    private int bottomPadding;
    /**
     * Null when built with the single-argument constructor, which leaves rows without a tap
     * action.
     */
    private AdapterInterface adapterInterface;

    public interface AdapterInterface {
        void onOpen(str_settings_prayer item);
    }

    public AdapterSettingsManualCorrection(Activity context) {
        this.context = context;
        generateList();
    }

    /**
     * generateList runs inside this(context), before the padding and the interface are stored; the
     * rows read them only when bound, so this order still works.
     */
    public AdapterSettingsManualCorrection(Activity context, int bottomPadding, AdapterInterface adapterInterface) {
        this(context);
        this.bottomPadding = bottomPadding;
        this.adapterInterface = adapterInterface;
    }

    /**
     * The order added here sets each row's position, which onBindViewHolder also uses as the row
     * id handed to onOpen.
     */
    public void generateList() {
        if (this.items != null) {
            this.items.clear();
        }

        this.items = new ArrayList<>();

        this.items.add(Preference.prayer_type.ID_FAJR);
        this.items.add(Preference.prayer_type.ID_SUNRISE);
        this.items.add(Preference.prayer_type.ID_DHUDHR);
        this.items.add(Preference.prayer_type.ID_ASR);
        this.items.add(Preference.prayer_type.ID_MAGHRIB);
        this.items.add(Preference.prayer_type.ID_ISHA);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (this.items == null) ? 0 : this.items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final Preference.prayer_type item = this.items.get(position);

        switch (item) {
            case ID_FAJR:
                holder.title.setText(context.getString(R.string.prayer_fajr));
                break;
            case ID_SUNRISE:
                holder.title.setText(context.getString(R.string.prayer_sunrise));
                break;
            case ID_DHUDHR:
                holder.title.setText(context.getString(R.string.prayer_dhuhr));
                break;
            case ID_ASR:
                holder.title.setText(context.getString(R.string.prayer_asr));
                break;
            case ID_MAGHRIB:
                holder.title.setText(context.getString(R.string.prayer_maghib));
                break;
            case ID_ISHA:
                holder.title.setText(context.getString(R.string.prayer_isha));
                break;
        }

        // Read here only for display; the button handlers read the preference again rather than
        // reuse this value.
        int offset = ((AppAthan) context.getApplication()).getPreference().getOffsetPrayer(item);
        holder.sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with stored offset 2, a minus tap saves 1, calls onUpdate, and the
                // rebind shows 1; fetching the value inside the handler means quick repeat taps
                // step from the latest saved value.
                int value = ((AppAthan) context.getApplication()).getPreference().getOffsetPrayer(item);
                ((AppAthan) context.getApplication()).getPreference().setOffsetPrayer(item, value - 1);
                onUpdate();
                notifyDataSetChanged();
            }
        });
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = ((AppAthan) context.getApplication()).getPreference().getOffsetPrayer(item);
                ((AppAthan) context.getApplication()).getPreference().setOffsetPrayer(item, value + 1);
                onUpdate();
                notifyDataSetChanged();
            }
        });
        holder.count.setText(String.valueOf(offset));
        holder.countLayout.setVisibility(View.VISIBLE);
        holder.choose.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.GONE);

        // The row's id is its position, 0 Fajr to 5 Isha, with the title shown.
        final str_settings_prayer settingsPrayer = new str_settings_prayer(position, holder.title.getText().toString());
        // When no AdapterInterface was supplied, a null listener leaves the row with no tap
        // action; the listener is set on each bind because recycled holders keep the previous one.
        holder.layout.setOnClickListener(adapterInterface == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterInterface.onOpen(settingsPrayer);
            }
        });
        // Top padding is forced to 0 and bottom padding is reset on every bind, so a recycled
        // last-row holder does not keep the extra padding. With six rows, only position 5 gets
        // bottomPadding.
        holder.layout.setPadding(holder.layout.getPaddingLeft(), 0, holder.layout.getPaddingRight(), position == items.size() - 1 ? bottomPadding : 0);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share the settings item layout; the counter is shown and the switch and arrow
        // are hidden at bind time.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings_item, parent, false);
        return new ViewHolder(viewItem);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView title;
        LinearLayout countLayout;
        TextView count;
        ImageView add;
        ImageView sub;
        ImageView arrow;
        SwitchCompat choose;

        public ViewHolder(View layout) {
            super(layout);
            this.layout = (LinearLayout)layout.findViewById(R.id.ITEM_LAYOUT);
            this.title = (TextView)layout.findViewById(R.id.ITEM_TITLE);

            this.countLayout = (LinearLayout) layout.findViewById(R.id.ITEM_COUNT_LAYOUT);
            this.count = (TextView) layout.findViewById(R.id.ITEM_COUNT);
            this.add = (ImageView) layout.findViewById(R.id.ITEM_ADD);
            this.sub = (ImageView) layout.findViewById(R.id.ITEM_SUB);
            this.arrow = (ImageView) layout.findViewById(R.id.ITEM_ARROW);
            this.choose = (SwitchCompat) layout.findViewById(R.id.ITEM_SWITCH);
            this.choose.setClickable(false);
        }
    }

    /**
     * Called after each offset change is saved and before the list is rebound, so subclasses see
     * the new value already stored.
     */
    public abstract void onUpdate();
}
