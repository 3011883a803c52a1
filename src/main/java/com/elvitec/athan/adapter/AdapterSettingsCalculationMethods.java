/*
 * Shows the prayer-time calculation choices as a settings list and saves the user's pick.
 * generateList builds the rows once: an automatic entry, a header, then one row per calculation
 * method read from the prayers database. onCreateViewHolder and onBindViewHolder split rows by
 * view type, and itemConfig fills item rows from the stored preference and wires their taps. A tap
 * writes the chosen values into the preference, asks the main activity's prayer calculator to
 * update the times, and rebinds every row so the check marks follow the stored method id.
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
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.struct.str_calculation_method;
import com.elvitec.athan.struct.str_settings_calculation_method;

import java.util.ArrayList;
import java.util.List;

public class AdapterSettingsCalculationMethods extends RecyclerView.Adapter<com.elvitec.athan.adapter.AdapterSettingsCalculationMethods.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; only header rows get 0, every other row gets 1.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;

    /**
     * Must be an ActivityMain whose application is AppAthan, since the click handlers and
     * generateList cast it to both.
     */
    private Activity context;
    private List<str_settings_calculation_method> items;

    public AdapterSettingsCalculationMethods(Activity context) {
        this.context = context;
        generateList();
    }

    /**
     * Fills an item row from its setting kind. The selected state is not kept in the row; it is
     * read back from the stored calculation method id on every bind, so each rebind reflects the
     * latest choice.
     */
    private void itemConfig(final str_settings_calculation_method item, ViewHolderItem holder) {
        switch (item.getSetting()) {
            case ID_AUTOMATIC:
                holder.title.setText(context.getString(R.string.settings_calculations_methods_automatic));
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.subtitle.setVisibility(View.GONE);
                // The automatic switch is on only while the stored method id is -1, the value the
                // automatic tap saves.
                holder.choose.setChecked(((AppAthan) context.getApplication()).getPreference().getSettingsCalculationMethodId() == -1);
                // The automatic choice stores -1 for the id and the next two method values, and 0
                // for the fourth value and all six manual adjustments, then recalculates the
                // prayer times.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AppAthan) context.getApplication()).getPreference().setSettingsCalculationMethod(-1, Float.parseFloat("-1"), -1, 0, 0, 0, 0, 0, 0, 0);
                        ((ActivityMain) context).getPrayerCalculator().updateTimes();
                        // Rebinding every row, not just this one, is what turns off the check mark
                        // of the method chosen before.
                        notifyDataSetChanged();
                    }
                });
                break;
            case ID_ITEM:
                holder.title.setText(item.getMethod().getName());
                holder.choose.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
                holder.subtitle.setVisibility(View.VISIBLE);

                // Example: with stored id 3, only the method row whose id is 3 gets the on icon;
                // with -1 stored, every method row shows off.
                if (item.getMethod().getId() == ((AppAthan) context.getApplication()).getPreference().getSettingsCalculationMethodId()) {
                    holder.arrow.setImageResource(R.mipmap.ic_settings_chek_on);
                } else {
                    holder.arrow.setImageResource(R.mipmap.ic_settings_chek_off);
                }

                holder.subtitle.setText(context.getString(R.string.settings_calculations_methods_subtitle, item.getMethod().getFa_string(), item.getMethod().getIs_string()));
                // Copies every value of this method, its id, the fa and is settings and the six
                // per-prayer adjustments, into the preference in one call, then recalculates and
                // rebinds like the automatic row.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AppAthan) context.getApplication()).getPreference()
                                .setSettingsCalculationMethod(
                                        item.getMethod().getId(),
                                        item.getMethod().getFa(),
                                        item.getMethod().getIsType(),
                                        item.getMethod().getIs(),
                                        item.getMethod().getManualAdjustmentFajr(),
                                        item.getMethod().getManualAdjustmentSunrise(),
                                        item.getMethod().getManualAdjustmentDhuhr(),
                                        item.getMethod().getManualAdjustmentAsr(),
                                        item.getMethod().getManualAdjustmentMaghrib(),
                                        item.getMethod().getManualAdjustmentIsha()
                                );
                        ((ActivityMain) context).getPrayerCalculator().updateTimes();
                        notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /**
     * Rebuilds the row list from scratch; the constructor calls it, so the database is read when
     * the adapter is created.
     */
    public void generateList() {
        if (this.items != null) {
            this.items.clear();
        }

        this.items = new ArrayList<>();

        // The order fixes the layout: position 0 is the automatic item, position 1 the header, and
        // methods start at position 2.
        this.items.add(new str_settings_calculation_method(str_settings_calculation_method.id_type.TYPE_ITEM, str_settings_calculation_method.id_settings.ID_AUTOMATIC));
        this.items.add(new str_settings_calculation_method(str_settings_calculation_method.id_type.TYPE_HEADER, str_settings_calculation_method.id_settings.ID_METHOD));

        List<str_calculation_method> calculationMethods = ((AppAthan) context.getApplication()).getDatabasePrayersHandler().getCalculationMethod();
        for (int i = 0; i < calculationMethods.size(); i++) {
            // A method is listed when at least one of its two display strings is present; a method
            // with both null is left out, since the subtitle is built from them.
            if (calculationMethods.get(i).getFa_string() != null || calculationMethods.get(i).getIs_string() != null) {

                this.items.add(new str_settings_calculation_method(calculationMethods.get(i)));
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (this.items == null) ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any setting type other than header maps to TYPE_ITEM, so the automatic row and the
        // method rows share one layout and holder.
        return (this.items.get(position).getType() == str_settings_calculation_method.id_type.TYPE_HEADER) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        str_settings_calculation_method item = this.items.get(position);

        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                holder.title.setText(context.getString(R.string.settings_calculations_methods_methods));
                break;
            case TYPE_ITEM:
                // This cast holds because onCreateViewHolder builds a ViewHolderItem for every
                // non-header view type.
                ViewHolderItem holderItem = (ViewHolderItem) holder;
                itemConfig(item, holderItem);
                break;
        }
    }

    @NonNull
    @Override
    public com.elvitec.athan.adapter.AdapterSettingsCalculationMethods.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        com.elvitec.athan.adapter.AdapterSettingsCalculationMethods.ViewHolder holder;

        switch (viewType) {
            case TYPE_HEADER:
                View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings_header, parent, false);
                holder = new com.elvitec.athan.adapter.AdapterSettingsCalculationMethods.ViewHolder(viewHeader);
                break;
            case TYPE_ITEM:
            default:
                View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings_cal_item, parent, false);
                holder = new ViewHolderItem(viewItem);
                break;
        }

        return holder;
    }

    /**
     * Base holder for both layouts; each layout is expected to contain a LinearLayout ITEM_LAYOUT
     * and a TextView ITEM_TITLE.
     */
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
        TextView subtitle;
        ImageView arrow;
        SwitchCompat choose;

        public ViewHolderItem(View layout) {
            super(layout);

            this.subtitle = (TextView)layout.findViewById(R.id.ITEM_SUBTITLE);
            this.arrow = (ImageView) layout.findViewById(R.id.ITEM_ARROW);
            this.choose = (SwitchCompat) layout.findViewById(R.id.ITEM_SWITCH);
            // A non-clickable switch leaves the tap to the row layout's listener, so the switch
            // only mirrors the stored state.
            this.choose.setClickable(false);
        }
    }
}
