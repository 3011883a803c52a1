/*
 * Lists saved tasbeeh counts, one row per record, showing a date label, the tasbeeh's localized
 * title and the count. The label is today's or yesterday's relative phrase when the record falls
 * on one of those calendar days, and otherwise a full date with an English ordinal day. Every row
 * uses the same layout and holder.
 */
package com.elvitec.athan.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_tasbeeh_count;

import java.util.Calendar;
import java.util.List;

public class AdapterTasbeehHistory extends
        RecyclerView.Adapter<AdapterTasbeehHistory.ViewHolder> {

    private Activity context;
    private List<str_tasbeeh_count> items;
    /**
     * Pattern for dates older than yesterday. bindItem swaps the quoted th for the day's ordinal
     * suffix, so day 22 prints as 22nd followed by the full month name and the four-digit year.
     */
    private final String dateTimeFormatString = "d'th' MMMM yyyy";

    public AdapterTasbeehHistory(Activity context, List<str_tasbeeh_count> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_tashbeeh_item, parent, false);
        holder = new ViewHolderItem(view);
        assert holder != null;
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final str_tasbeeh_count item = items.get(position);
        bindItem((ViewHolderItem) holder, item, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * onCreateViewHolder ignores the view type and inflates one layout, so every row gets a
     * ViewHolderItem whatever getType returns.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Adopts the caller's list and rebinds every row; later changes to that list show only after
     * another notification.
     */
    public void updateList(List<str_tasbeeh_count> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * Matches the record against now and against now minus one calendar day by year and day of
     * year. A record on the same day of year in another year is therefore not treated as today,
     * and via Calendar.add the day before the first of January belongs to the previous year.
     */
    private void bindItem(ViewHolderItem holder, final str_tasbeeh_count item, final int position) {
        String dateString;
        Calendar calendar = Calendar.getInstance();
        Calendar dataCalendar = item.getDataCalendar();
        Calendar yesterday = (Calendar) calendar.clone();
        yesterday.add(Calendar.DATE, -1);

        // Check if is today
        if (calendar.get(Calendar.YEAR) == dataCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == dataCalendar.get(Calendar.DAY_OF_YEAR)) {
            // Passing the current time as both arguments at day resolution gives the relative
            // phrase for today in the device language.
            CharSequence ago = DateUtils.getRelativeTimeSpanString(
                    calendar.getTimeInMillis(),
                    calendar.getTimeInMillis(),
                    DateUtils.DAY_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE);
            dateString = ago.toString();
        }

        // Check if is yesterday
        else if (yesterday.get(Calendar.YEAR) == dataCalendar.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == dataCalendar.get(Calendar.DAY_OF_YEAR)) {
            // A time exactly one day before now, at day resolution, gives the phrase for
            // yesterday.
            CharSequence ago = DateUtils.getRelativeTimeSpanString(
                    calendar.getTimeInMillis() - 24 * 60 * 60 * 1000,
                    calendar.getTimeInMillis(),
                    DateUtils.DAY_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE);
            dateString = ago.toString();
        } else {
            dateString = DateFormat.format(dateTimeFormatString.replace("th",
                    ordinalSuffix(dataCalendar.get(Calendar.DAY_OF_MONTH))), dataCalendar).toString();
        }

        holder.title.setText(dateString);
        holder.subtitle.setText(item.getTasbeeh().getTitleLocale());
        holder.count.setText(String.valueOf(item.getCount()));
    }

    /**
     * English ordinal suffix for a day of the month. 11, 12 and 13 take th; otherwise the last
     * digit decides, so 1, 21 and 31 take st, 2 and 22 take nd, 3 and 23 take rd, and the rest
     * take th.
     */
    static String ordinalSuffix(int day) {
        if (day >= 11 && day <= 13) return "th";
        switch (day % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolderItem extends ViewHolder {
        TextView title, subtitle, count;

        public ViewHolderItem(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.ITEM_TITLE);
            subtitle = itemView.findViewById(R.id.ITEM_SUBTITLE);
            count = itemView.findViewById(R.id.ITEM_COUNT);
        }
    }

}
