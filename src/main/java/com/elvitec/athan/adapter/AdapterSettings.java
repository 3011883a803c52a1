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

import java.util.ArrayList;
import java.util.List;

/**
 * Settings list of section headers and item rows; subclasses handle taps through onOpen.
 */
public abstract class AdapterSettings extends RecyclerView.Adapter<AdapterSettings.ViewHolder> {

    private Activity context;
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;

    private List<str_settings> items;

    public AdapterSettings(Activity context) {
        this.context = context;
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
        ImageView arrow;
        SwitchCompat choose;

        public ViewHolderItem(View v) {
            super(v);
            arrow = (ImageView) v.findViewById(R.id.ITEM_ARROW);
            choose = (SwitchCompat) v.findViewById(R.id.ITEM_SWITCH);
            // The switch only mirrors the stored preference; taps go to the row's click listener,
            // which calls onOpen, so the subclass decides what changes.
            choose.setClickable(false);
        }
    }

    public void generateList() {
        if (items != null) {
            items.clear();
        }

        items = new ArrayList<>();
        items.add(new str_settings(str_settings.id_settings.ID_GENERAL, str_settings.type.TYPE_HEADER));
        items.add(new str_settings(str_settings.id_settings.ID_GENERAL_THEME, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.id_settings.ID_GENERAL_LOCATON, str_settings.type.TYPE_ITEM));
        // The manual-city row exists only while auto-detect is off, so generateList must run again
        // after that preference changes or the rows go stale.
        if (!((AppAthan) context.getApplication()).getPreference().isAutoDetect()) {
            items.add(new str_settings(str_settings.id_settings.ID_GENERAL_MANUAL, str_settings.type.TYPE_ITEM));
        }
        items.add(new str_settings(str_settings.id_settings.ID_NOTIFICATIONS, str_settings.type.TYPE_HEADER));
        items.add(new str_settings(str_settings.id_settings.ID_NOTIFICATIONS_ENABLE, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.id_settings.ID_NOTIFICATIONS_BEFORE_AFTER, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.id_settings.ID_NOTIFICATIONS_PRE, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.id_settings.ID_NOTIFICATIONS_BATCH, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.id_settings.ID_OTHER, str_settings.type.TYPE_HEADER));
        items.add(new str_settings(str_settings.id_settings.ID_OTHER_CALCULATION, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.id_settings.ID_OTHER_ABOUT, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.id_settings.ID_OTHER_CONTACT_US, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.id_settings.ID_OTHER_SUPPORT, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.id_settings.ID_OTHER_SHARE, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.id_settings.ID_OTHER_RATE, str_settings.type.TYPE_ITEM));
        items.add(new str_settings(str_settings.id_settings.ID_OTHER_FOLLOW, str_settings.type.TYPE_ITEM));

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

    private void itemConfig(final str_settings item, ViewHolderItem holder) {
        // Holders are recycled, so every case sets the switch and arrow visibility and a fresh
        // listener; a case that skipped one would keep another row's state.
        switch (item.getId()) {
            case ID_GENERAL_MANUAL:
                // Show the current city after the title in grey
                str_usr_city usr_city = ((AppAthan) context.getApplication()).getDatabaseUserHandler().getCurrentCity();
                // With an empty country no suffix is added and the row shows only its title.
                if (!usr_city.getCountry().equals("")) {
                    Spannable detail = new SpannableString("  (" + usr_city.getCity() + ", " + usr_city.getCountry() + ")");
                    detail.setSpan(new ForegroundColorSpan(Color.parseColor("#AFAFAF")), 0, detail.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.title.append(detail);
                }
            // Falls through on purpose: the manual-city row also gets the arrow and open-on-tap
            // setup below, so no break goes after the suffix block.
            case ID_OTHER_FOLLOW:
            case ID_OTHER_RATE:
            case ID_OTHER_SHARE:
            case ID_OTHER_SUPPORT:
            case ID_OTHER_CONTACT_US:
            case ID_OTHER_CALCULATION:
            case ID_OTHER_ABOUT:
            case ID_NOTIFICATIONS_BATCH:
                holder.choose.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpen(item);
                    }
                });
                break;

            case ID_NOTIFICATIONS_ENABLE:
                holder.choose.setChecked(((AppAthan) context.getApplication()).getPreference().isNotifications());
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpen(item);
                    }
                });
                break;

            case ID_NOTIFICATIONS_BEFORE_AFTER:
                holder.choose.setChecked(((AppAthan) context.getApplication()).getPreference().isBeforeAfter());
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpen(item);
                    }
                });
                break;

            case ID_NOTIFICATIONS_PRE:
                holder.choose.setChecked(((AppAthan) context.getApplication()).getPreference().isNotificationsPre());
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpen(item);
                    }
                });
                break;

            case ID_GENERAL_LOCATON:
                holder.choose.setChecked(((AppAthan) context.getApplication()).getPreference().isAutoDetect());
                holder.choose.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOpen(item);
                    }
                });
                break;
            case ID_GENERAL_THEME:
                // The switch shows checked only when the theme value is exactly 1.
                holder.choose.setChecked(((AppAthan) context.getApplication()).getPreference().getTheme() == 1);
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
     * Called for a tap on any item row, both switch and arrow rows; headers never call it.
     */
    public abstract void onOpen(str_settings settings);
}
