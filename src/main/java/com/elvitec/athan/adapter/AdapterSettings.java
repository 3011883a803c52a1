package com.elvitec.athan.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_settings;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.util.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings list of section headers and item rows; the host handles taps through the
 * AdapterInterface. Item rows show their current value under the title.
 */
public class AdapterSettings extends RecyclerView.Adapter<AdapterSettings.ViewHolder> {

    private Activity context;
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;

    private List<str_settings> items;
    private int bottomPadding;
    private AdapterInterface adapterInterface;

    public interface AdapterInterface {
        void onOpen(str_settings settings);
    }

    public AdapterSettings(Activity context, int bottomPadding, AdapterInterface adapterInterface) {
        this.context = context;
        this.bottomPadding = bottomPadding;
        this.adapterInterface = adapterInterface;
        // generateList reads the preference through context, so context has to be assigned before
        // this call.
        generateList();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView title;

        public ViewHolder(View v) {
            super(v);
            layout = (LinearLayout) v.findViewById(R.id.ITEM_LAYOUT);
            title = (TextView) v.findViewById(R.id.ITEM_TITLE);
        }
    }

    public class ViewHolderItem extends AdapterSettings.ViewHolder {
        TextView subtitle;
        ImageView arrow;
        SwitchCompat choose;

        public ViewHolderItem(View v) {
            super(v);
            subtitle = (TextView) v.findViewById(R.id.ITEM_SUBTITLE);
            arrow = (ImageView) v.findViewById(R.id.ITEM_ARROW);
            choose = (SwitchCompat) v.findViewById(R.id.ITEM_SWITCH);
            // The switch only mirrors the stored preference; taps go to the row's click listener.
            choose.setClickable(false);
        }
    }

    public void generateList() {
        if (items != null) {
            items.clear();
        }
        Preference preference = ((AppAthan) context.getApplication()).getPreference();

        items = new ArrayList<>();
        items.add(new str_settings(str_settings.ID_GPS, str_settings.type.TYPE_HEADER));
        items.add(new str_settings(str_settings.ID_GPS_AUTO_DETECT, str_settings.type.TYPE_ITEM));
        // The manual rows exist only while auto-detect is off, so generateList must run again
        // after that preference changes or the rows go stale.
        if (!preference.isAutoDetect()) {
            items.add(new str_settings(str_settings.ID_GPS_COUNTRY, str_settings.type.TYPE_ITEM));
            items.add(new str_settings(str_settings.ID_GPS_CITY, str_settings.type.TYPE_ITEM));
            items.add(new str_settings(str_settings.ID_SEARCH_CITY, str_settings.type.TYPE_ITEM));
        }
        items.add(new str_settings(str_settings.ID_PRAYER, str_settings.type.TYPE_HEADER));
        items.add(new str_settings(str_settings.ID_PRAYER_CALCULATION_METHOD, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_PRAYER_JURISTIC_METHOD, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_PRAYER_MANUAL_CORECTION, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_PRAYER_DAYLIGHTING_SAVE_TIME, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_PRAYER_HIJRI_CORRECTION, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_OTHER_CALCULATION, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_NOTIFICATIONS, str_settings.type.TYPE_HEADER));
        items.add(new str_settings(str_settings.ID_INTERFACE_PRAYERS_NOTIFICATION, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_NOTIFICATIONS_BEFORE_AFTER, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_NOTIFICATIONS_PRE, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_PRAYER_PRE_NOTIFICATION, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_PRAYER_PRE_NOTIFICATION_SOUNDS, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_INTERFACE, str_settings.type.TYPE_HEADER));
        items.add(new str_settings(str_settings.ID_INTERFACE_ATHAN_SOUNDS, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_INTERFACE_ATHAN_WALLPAPERS, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_GENERAL_THEME, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_LANGUAGE_DEVICE, str_settings.type.TYPE_ITEM));
        // Like the menu's remove-ads entry, premium is offered only while ads are on.
        if (!preference.getAdsRemove()) {
            items.add(new str_settings(str_settings.ID_PREMIUM, str_settings.type.TYPE_HEADER));
            items.add(new str_settings(str_settings.ID_PREMIUM_ADS, str_settings.type.TYPE_ITEM));
        }
        items.add(new str_settings(str_settings.ID_SALAT, str_settings.type.TYPE_HEADER));
        items.add(new str_settings(str_settings.ID_SALAT_ENABLE, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_SALAT_AUTOMATIC, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_SALAT_DURATION, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_CALLER_ID, str_settings.type.TYPE_HEADER));
        items.add(new str_settings(str_settings.ID_CALLER_ID_ENABLE, str_settings.type.TYPE_ITEM));
        if (preference.getCallerIdToogle()) {
            items.add(new str_settings(str_settings.ID_CALLER_ID_SETTINGS, str_settings.type.TYPE_ITEM));
        }
        items.add(new str_settings(str_settings.ID_SUPPORT, str_settings.type.TYPE_HEADER));
        items.add(new str_settings(str_settings.ID_SUPPORT_INTRODUCTION, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_SUPPORT_SHARE, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_OTHER_RATE, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_SUPPORT_LIKE_FACEBOOK, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_SUPPORT_FOLLOW_TWITTER, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_OTHER_FOLLOW, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_SUPPORT_CONTACT_US, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_SUPPORT_HELP, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.ID_OTHER_ABOUT, str_settings.type.TYPE_ITEM));

        // Row count and positions may change between calls, so the whole list is refreshed rather
        // than single rows.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Any row not marked as a header is treated as an item.
        if (items.get(position).getType() == str_settings.type.TYPE_HEADER) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final str_settings item = items.get(position);
        // The title is reset on every bind, so the city suffix appended in itemConfig never piles
        // up on a recycled holder.
        holder.title.setText(item.getTitle());
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                // The cast holds because onCreateViewHolder builds a ViewHolderItem for every
                // TYPE_ITEM view type.
                itemConfig(item, (ViewHolderItem) holder);
                // Only the last row gets the extra bottom padding.
                holder.layout.setPadding(holder.layout.getPaddingLeft(), 0, holder.layout.getPaddingRight(), position == items.size() - 1 ? bottomPadding : 0);
                break;
            case TYPE_HEADER:
            default:
                break;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        switch (viewType) {
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings_item, parent, false);
                return new ViewHolderItem(view);
            // Unknown view types fall back to the header layout and a plain ViewHolder.
            case TYPE_HEADER:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_settings_header, parent, false);
                return new ViewHolder(view);
        }
    }

    /**
     * The value shown under a row's title, or null for rows without one.
     */
    private String getValue(int id, Preference preference) {
        switch (id) {
            case str_settings.ID_GPS_AUTO_DETECT:
                return preference.isAutoDetect() && preference.getUserCity().length() > 0 ? preference.getUserCity() + ", " + preference.getUserCountry() : null;
            case str_settings.ID_GPS_COUNTRY:
                return preference.getUserManualCountry();
            case str_settings.ID_GPS_CITY:
                return preference.getUserManualCity();
            case str_settings.ID_PRAYER_JURISTIC_METHOD:
                return context.getString(preference.getSettingsJuristicMethod() == 1 ? R.string.juristic_method_hanafi : R.string.juristic_method_shafii);
            case str_settings.ID_PRAYER_DAYLIGHTING_SAVE_TIME:
                int saving = preference.getSettingsSavingTime();
                return context.getString(saving == 1 ? R.string.settings_daylight_add : saving == -1 ? R.string.settings_daylight_sub : R.string.settings_daylight_auto);
            case str_settings.ID_PRAYER_HIJRI_CORRECTION:
                return context.getString(R.string.settings_value_days, String.valueOf(preference.getSettingsHadithCorrectionManualOnly()));
            case str_settings.ID_PRAYER_PRE_NOTIFICATION:
                int pre = preference.getSettingsPreNotification();
                return pre == 0 ? context.getString(R.string.settings_value_none) : context.getString(R.string.pre_notification_X_min, String.valueOf(pre));
            case str_settings.ID_LANGUAGE_DEVICE:
                return preference.getLocaleName();
            case str_settings.ID_SALAT_AUTOMATIC:
                return context.getString(R.string.settings_value_minutes, String.valueOf(preference.getSalatAutoMin()));
            case str_settings.ID_SALAT_DURATION:
                return context.getString(R.string.settings_value_minutes, String.valueOf(preference.getSalatDuration()));
        }
        return null;
    }

    private void itemConfig(final str_settings item, ViewHolderItem holder) {
        final Preference preference = ((AppAthan) context.getApplication()).getPreference();
        String value = getValue(item.getId(), preference);
        holder.subtitle.setText(value);
        holder.subtitle.setVisibility(value == null || value.length() == 0 ? View.GONE : View.VISIBLE);
        // Holders are recycled, so every case sets the switch and arrow visibility and a fresh
        // listener; a case that skipped one would keep another row's state.
        switch (item.getId()) {
            case str_settings.ID_SEARCH_CITY:
                // Show the current city after the title in grey
                str_usr_city usr_city = ((AppAthan) context.getApplication()).getDatabaseUserHandler().getCurrentCity();
                // With an empty country no suffix is added and the row shows only its title.
                if (!usr_city.getCountry().equals("")) {
                    Spannable detail = new SpannableString("  (" + usr_city.getCity() + ", " + usr_city.getCountry() + ")");
                    detail.setSpan(new ForegroundColorSpan(Color.parseColor("#AFAFAF")), 0, detail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.title.append(detail);
                }
            // Falls through on purpose: the search row also gets the arrow and open-on-tap setup
            // below, so no break goes after the suffix block.
            default:
                holder.choose.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpen(item);
                    }
                });
                break;

            // The host turns salat mode and caller id on and off itself, after its permission
            // checks.
            case str_settings.ID_SALAT_ENABLE:
                holder.choose.setChecked(preference.getSalatEnable());
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpen(item);
                    }
                });
                break;

            case str_settings.ID_CALLER_ID_ENABLE:
                holder.choose.setChecked(preference.getCallerIdToogle());
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpen(item);
                    }
                });
                break;

            // The plain switches below flip their preference here, then tell the host.
            case str_settings.ID_NOTIFICATIONS_BEFORE_AFTER:
                holder.choose.setChecked(preference.isBeforeAfter());
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preference.setBeforeAfter(!preference.isBeforeAfter());
                        notifyDataSetChanged();
                        onOpen(item);
                    }
                });
                break;

            case str_settings.ID_NOTIFICATIONS_PRE:
                holder.choose.setChecked(preference.isNotificationsPre());
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preference.setNotificationsPre(!preference.isNotificationsPre());
                        notifyDataSetChanged();
                        onOpen(item);
                    }
                });
                break;

            case str_settings.ID_GPS_AUTO_DETECT:
                holder.choose.setChecked(preference.isAutoDetect());
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preference.setAutoDetect(!preference.isAutoDetect());
                        // The manual rows come and go with this switch.
                        generateList();
                        onOpen(item);
                    }
                });
                break;
            case str_settings.ID_GENERAL_THEME:
                // The switch shows checked only when the theme value is exactly 1.
                holder.choose.setChecked(preference.getTheme() == 1);
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preference.setTheme(preference.getTheme() == 1 ? 0 : 1);
                        notifyDataSetChanged();
                        onOpen(item);
                    }
                });
                break;
        }

    }

    /**
     * Called for a tap on any item row, both switch and arrow rows; headers never call it.
     */
    public void onOpen(str_settings settings) {
        adapterInterface.onOpen(settings);
    }
}
