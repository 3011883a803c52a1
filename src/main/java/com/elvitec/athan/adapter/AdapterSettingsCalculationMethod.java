/*
 * Builds the selectable list of prayer-time calculation methods for a settings screen and marks
 * the one whose id is saved in preferences. generateList resolves which method "automatic" would
 * use: it looks first at the current city, then the current country, then the database's catch-all
 * country, and finally lets the nearest known city within 20 km of the user's location override
 * that choice. It then prepends an automatic row to the database methods and redraws the list.
 * Binding only draws rows; a tap hands the row's data to the AdapterInterface callback, and the
 * adapter does not write the choice itself.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_calculation_method;
import com.elvitec.athan.struct.str_city;
import com.elvitec.athan.struct.str_country;
import com.elvitec.athan.struct.str_settings_calculation_method;
import com.elvitec.athan.db.DatabasePrayersHandler;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdapterSettingsCalculationMethod extends RecyclerView.Adapter<AdapterSettingsCalculationMethod.ViewHolder>{
    private Context context;
    private List<str_settings_calculation_method> items;
    private int bottomPadding;
    private Typeface typefacSfRegular;
    /**
     * Saved method id read once in the constructor; it decides which row shows the checked radio
     * icon, and -1 selects the automatic row.
     */
    private int choose;
    private AdapterInterface adapterInterface;

    /**
     * Implemented by the host so it can decide what a tap on a row does, such as saving the
     * choice.
     */
    public interface AdapterInterface {
        void onOpen(str_settings_calculation_method settings);
    }

    /**
     * The list is built here, so the database must be usable when the adapter is created.
     */
    public AdapterSettingsCalculationMethod(Activity context, int bottomPadding, AdapterInterface adapterInterface) {
        Preference preference = new Preference(context);
        this.context = context;
        this.adapterInterface = adapterInterface;
        this.bottomPadding = bottomPadding;
        this.typefacSfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Text-Regular.otf");
        this.choose = preference.getSettingsCalculationMethodId();
        generateList();
    }

    public void generateList(){
        String calMethod;
        int country_any;

        // This branch only runs when generateList is called again to refresh the list.
        if (items != null) {
            items.clear();
        }

        // Opened only when needed, so a connection that is already open is reused.
        DatabasePrayersHandler databasePrayersHandler = DatabasePrayersHandler.newInstance(context);
        if (!databasePrayersHandler.isOpen()) {
            databasePrayersHandler.open();
        }
        // Fallback order is city, then current country, then the "any" country; a later source is
        // read only when the earlier one returns null.
        str_city str_city = databasePrayersHandler.getCurrentCity();
        if (str_city != null) {
            calMethod = str_city.getCalculation_method();
            country_any = str_city.getCalculation_method_id();
            Log.i("CalculationMethod", "city_current");
        } else {
            str_country str_country = databasePrayersHandler.getCurrentCountry();
            if (str_country != null) {
                calMethod = str_country.getCalculation_method();
                country_any = str_country.getCalculation_method_id();
                Log.i("CalculationMethod", "country_current");
            } else {
                // This last fallback is not null-checked, so the database must always hold the
                // catch-all country row.
                str_country = databasePrayersHandler.getCountryAny();
                calMethod = str_country.getCalculation_method();
                country_any = str_country.getCalculation_method_id();
                Log.i("CalculationMethod", "country_any");
            }
        }

        Preference preference = new Preference(context);
        float lat, lon;
        // Coordinates come from automatic detection or from manual entry, depending on the saved
        // mode.
        if (preference.isAutoDetect()) {
            lat = preference.getUserLat();
            lon = preference.getUserLon();
        } else {
            lat = preference.getUserManualLat();
            lon = preference.getUserManualLon();
        }
        // A sentinel value in either coordinate means no location is known, and the nearest-city
        // search is skipped.
        if (lat != Preference.pref_lat_lon_null && lon != Preference.pref_lat_lon_null) {
            // Prefer the nearest known city within 20 km of the user's location
            double minDis = 999999999;
            double max = 20;
            str_city saveStrCity = null;

            List<str_city> cityList = databasePrayersHandler.getCity();
            for (int i=0; i < cityList.size(); i++) {
                double distance = Utils.distance(lat, lon, cityList.get(i).getLantitude(), cityList.get(i).getLongitude(), 'K');
                // A city must beat both the limit and the best so far; with cities at 12 km, 5 km
                // and 25 km, the 12 km city is taken first, the 5 km city replaces it, and the 25
                // km city is ignored.
                if (distance < max && distance < minDis) {
                    saveStrCity = cityList.get(i);
                    minDis = distance;
                }
            }

            // With no city in range, the city or country result from above is kept.
            if(saveStrCity != null){
                calMethod = saveStrCity.getCalculation_method();
                country_any = saveStrCity.getCalculation_method_id();
                Log.i("CalculationMethod", "GPS!");
            }
        }

        Log.i("CalculationMethod", "calMethod: " + calMethod);
        Log.i("CalculationMethod", "country_any: " + country_any);

        // The automatic row comes first and carries id -1, with the resolved method name as its
        // subtitle, so the user sees what automatic will use.
        List<str_calculation_method> calculationMethods = databasePrayersHandler.getCalculationMethod();
        items = new ArrayList<>();
        items.add(new str_settings_calculation_method(-1, context.getString(R.string.calculation_method_auto), calMethod, -1, -1, -1, 0, 0, 0, 0, 0, 0));
        for (int i=0; i < calculationMethods.size(); i++) {
            // Methods where both strings are null are left out; the rest get a subtitle formatted
            // from both strings.
            if (calculationMethods.get(i).getFa_string() != null || calculationMethods.get(i).getIs_string() != null) {
                String subtitle = context.getString(R.string.calculation_method_subtitle, calculationMethods.get(i).getFa_string(), calculationMethods.get(i).getIs_string());
                items.add(new str_settings_calculation_method(calculationMethods.get(i).getId(),
                        calculationMethods.get(i).getName(),
                        subtitle,
                        calculationMethods.get(i).getFa(),
                        calculationMethods.get(i).getIs(),
                        calculationMethods.get(i).getIsType(),
                        calculationMethods.get(i).getManualAdjustmentFajr(),
                        calculationMethods.get(i).getManualAdjustmentSunrise(),
                        calculationMethods.get(i).getManualAdjustmentDhuhr(),
                        calculationMethods.get(i).getManualAdjustmentAsr(),
                        calculationMethods.get(i).getManualAdjustmentMaghrib(),
                        calculationMethods.get(i).getManualAdjustmentIsha()));
            }
        }
        // Redraws every row, because the whole list is rebuilt rather than edited in place.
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

        // Rows without a subtitle, such as those built with a null subtitle, hide the view so no
        // empty line takes up space.
        if (item.getSubtitle() == null) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
        }

        // The listener is set again on each bind, because recycled holders would otherwise keep a
        // previous row's item.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterInterface.onOpen(item);
            }
        });

        // The check is matched by method id, not by position, so it stays on the right row
        // wherever the automatic row or filtering puts it.
        if (item.getId() == choose) {
            holder.check.setImageResource(R.mipmap.ic_radio_button_checked_white_24dp);
        } else {
            holder.check.setImageResource(R.mipmap.ic_radio_button_unchecked_white_24dp);
        }

        // Only the last row gets the extra bottom padding and loses its divider; the else branch
        // resets recycled holders that were once last.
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
        return new ViewHolder(view, typefacSfRegular);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Not static, because the constructor reads preferences through the adapter's context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView subtitle;
        LinearLayout layout;
        FrameLayout divider;
        ImageView check;

        public ViewHolder(View itemView, Typeface TypefacSfRegular) {
            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.ITEM_LAYOUT);
            divider = (FrameLayout) itemView.findViewById(R.id.ITEM_DIVIDER);
            title = (TextView) itemView.findViewById(R.id.ITEM_TITLE);
            subtitle = (TextView) itemView.findViewById(R.id.ITEM_SUB);
            check = (ImageView) itemView.findViewById(R.id.ITEM_CHECK);

            subtitle.setTypeface(TypefacSfRegular);
            title.setTypeface(TypefacSfRegular);

            // Tints the radio icon with the toolbar colour; SRC_ATOP keeps the icon's shape and
            // replaces its colour.
            Preference preference = new Preference(context);
            check.setColorFilter(preference.getToolbarColor(), PorterDuff.Mode.SRC_ATOP);
        }
    }

}
