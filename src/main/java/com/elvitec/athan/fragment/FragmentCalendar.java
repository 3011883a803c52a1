/*
 * Builds a six-week grid for either a Gregorian month and year or a Hijri month and year. The grid
 * cells are looked up by resource names such as ROW_r_c, NOM_r_c and INDICATOR_r_c. Days with
 * entries in the calendar plist are marked, and the events of a tapped day are listed in a
 * RecyclerView. onCreateView does all the setup: it parses the events, creates one DayMonth per
 * cell, labels the weekday headers, and then calls setView and setEvent on each day. Tapping a
 * cell clears the selection on every day, selects that cell and calls showEvents, which refills
 * currentEvents and passes them to adapterEvent.
 */
package com.elvitec.athan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.adapter.AdapterEvent;
import com.elvitec.athan.struct.str_event;
import com.elvitec.athan.ui.LinearlLayoutSq;
import com.elvitec.athan.utils.HijriCalendarV2;
import com.elvitec.athan.utils.ParsePlist;
import com.elvitec.athan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FragmentCalendar extends Fragment {

    /**
     * Holds one entry per grid cell in row-major order, 42 once onCreateView has run. The cell
     * click handlers walk this list to clear the selection.
     */
    private List<DayMonth> days;
    /**
     * month and year are in Calendar terms (month is 0-based). In Hijri mode they are taken from
     * the date reached by stepping back from inside the Hijri month, not from the arguments.
     */
    private int month;
    private int year;
    private int monthAr;
    private int yearAr;
    /**
     * The English locale keeps the formatted text comparable with the dateEN strings from the
     * plist, whatever the device language.
     */
    private SimpleDateFormat eventFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.ENGLISH);
    private List<TextView> weekTitles;
    private List<str_event> events;
    /**
     * Holds the events of the selected day and is refilled by showEvents.
     */
    private List<str_event> currentEvents;
    private AdapterEvent adapterEvent;
    private boolean isAr;

    public static FragmentCalendar newInstance(int month, int year) {

        Bundle bundle = new Bundle();
        bundle.putInt("month", month);
        bundle.putInt("year", year);
        bundle.putBoolean("isAr", false);

        FragmentCalendar fragmentCalendar = new FragmentCalendar();
        fragmentCalendar.setArguments(bundle);

        return fragmentCalendar;
    }

    public static FragmentCalendar newInstanceAr(int monthAr, int yearAr) {

        Bundle bundle = new Bundle();
        bundle.putInt("arYear", yearAr);
        bundle.putInt("arMonth", monthAr);
        bundle.putBoolean("isAr", true);

        FragmentCalendar fragmentCalendar = new FragmentCalendar();
        fragmentCalendar.setArguments(bundle);

        return fragmentCalendar;
    }

    /**
     * Like the getters below, this returns values set in onCreateView, so before the view exists
     * it returns the field defaults.
     */
    public boolean isAr() {
        return isAr;
    }

    public int getMonth() {
        return month;
    }

    public int getMonthAr() {
        return monthAr;
    }

    public int getYear() {
        return year;
    }

    public int getYearAr() {
        return yearAr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view       = inflater.inflate(R.layout.fragment_calendar_month, null);
        RecyclerView rvList = (RecyclerView) view.findViewById(R.id.EVENT_LIST);

        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));

        currentEvents = new ArrayList<>();
        events = new ArrayList<>();

        // Each plist entry becomes a str_event. A key that is missing from an entry reaches
        // str_event as null.
        ParsePlist parPlist = new ParsePlist(getActivity(), R.xml.calendar);

        List<HashMap<String, String>> list = parPlist.getProductsPlistValues();
        for (int i = 0; i < list.size(); i++) {
            events.add(new str_event(
                list.get(i).get("year")
                , list.get(i).get("name")
                , list.get(i).get("name-AR")
                , list.get(i).get("dateAR")
                , list.get(i).get("dateFR")
                , list.get(i).get("dateEN")
            ));
        }

        weekTitles  = new ArrayList<>();
        days        = new ArrayList<>();
        Utils utils = new Utils(getContext());

        isAr = getArguments().getBoolean("isAr", false);

        // Hijri mode works back from a Hijri month and year to Gregorian dates, because the grid
        // itself is walked day by day with Calendar.
        if (isAr) {

            monthAr = getArguments().getInt("arMonth", -1);
            yearAr = getArguments().getInt("arYear", -1);

            // Searching starts at a fixed Gregorian date, so the loop below only finishes if the
            // requested Hijri month comes after it.
            Calendar today = Calendar.getInstance();
            today.set(2010, 0, 1);

            int hijYear     = HijriCalendarV2.getHijriYear(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), getContext());
            int hijMonth    = HijriCalendarV2.getHijriMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), getContext());

            while (hijYear != yearAr || hijMonth != monthAr) {
                // The 20-day step is shorter than any Hijri month (29 or 30 days), so no month can
                // be jumped over before the loop stops inside the target one.
                today.add(Calendar.DAY_OF_MONTH, 20);
                hijYear     = HijriCalendarV2.getHijriYear(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), getContext());
                hijMonth    = HijriCalendarV2.getHijriMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), getContext());
            }

            int dayM = HijriCalendarV2.getHijriDayOfMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), getContext());
            // Steps back dayM + 1 days from the date found inside the month. For example, Hijri
            // day 12 moves back 13 days, to before the month's start.
            today.add(Calendar.DAY_OF_MONTH, (dayM * -1) -1);


            year    = today.get(Calendar.YEAR);
            month   = today.get(Calendar.MONTH);


            // Unless the date is a Saturday (7), this subtracts DAY_OF_WEEK to land on the
            // previous Saturday. Because the loop adds one day before each cell, the first cell is
            // then always a Sunday.
            if (today.get(Calendar.DAY_OF_WEEK) != 7)
                today.add(Calendar.DAY_OF_MONTH, (today.get(Calendar.DAY_OF_WEEK) * -1));

            Log.i("ar time", "hijYear: " + hijYear + ", hijMonth: " + hijMonth + " [" + HijriCalendarV2.getMonthByNom(hijMonth) + "]");
            Log.i("en time", "YEAR: " + today.get(Calendar.YEAR) + ", MONTH: " + today.get(Calendar.MONTH));
            Log.i("cal", "day of the week: " + today.get(Calendar.DAY_OF_WEEK));

            boolean skip1;
            boolean skip7;

            for (int row = 1; row <= 6; row++) {

                skip1 = false;
                skip7 = false;

                for (int col = 1; col <= 7; col++) {

                    // The day is advanced before filling each cell. DayMonth copies the day, month
                    // and year out of the calendar, so reusing this Calendar instance does not
                    // change days already created.
                    today.add(Calendar.DAY_OF_MONTH, 1);

                    // Cell views are found by building their resource names from the row and
                    // column, so the layout must define every ROW_r_c, NOM_r_c and INDICATOR_r_c
                    // id for r 1 to 6 and c 1 to 7.
                    LinearlLayoutSq cell    = (LinearlLayoutSq) view.findViewById(utils.getResourceId("ROW_" + row + "_" + col, "id", getActivity().getPackageName()));
                    TextView title          = (TextView) view.findViewById(utils.getResourceId("NOM_" + row + "_" + col, "id", getActivity().getPackageName()));
                    View indicator          = view.findViewById(utils.getResourceId("INDICATOR_" + row + "_" + col, "id", getActivity().getPackageName()));

                    // Membership in the month is decided by comparing the Hijri month number
                    // alone.
                    hijMonth = HijriCalendarV2.getHijriMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), getContext());

                    boolean isCurrentMonth = false;

                    if (hijMonth == monthAr) {
                        isCurrentMonth = true;
                    }

                    days.add(new DayMonth(cell, title, indicator, today, isCurrentMonth));

                    // The seven header views are collected during the first row only, once per
                    // column.
                    if (weekTitles.size() < 7) {
                        TextView titleDay = (TextView) view.findViewById(utils.getResourceId("TITLE_" + col, "id", getActivity().getPackageName()));
                        weekTitles.add(titleDay);
                    }

                    if (col == 1) {
                        if (!isCurrentMonth)
                            skip1 = true;
                    }

                    if (col == 7) {
                        if (!isCurrentMonth)
                            skip7 = true;
                    }
                }

                // A row is hidden only when both its first and last columns fall outside the
                // month. For example, in a 30-day month starting on a Sunday, row 6 is entirely
                // next month and is removed, while row 5 begins with day 29 and stays.
                if (skip1 && skip7) {
                    LinearLayout lla = (LinearLayout) view.findViewById(utils.getResourceId("ROW_" + row, "id", getActivity().getPackageName()));
                    lla.setVisibility(View.GONE);
                }
            }
        } else {

            month = getArguments().getInt("month", -1);
            year = getArguments().getInt("year", -1);

            // A missing month or year argument defaults to the current one.
            if (month == -1) {
                month = Calendar.getInstance().get(Calendar.MONTH);
            }

            if (year == -1) {
                year = Calendar.getInstance().get(Calendar.YEAR);
            }

            Calendar today = Calendar.getInstance();
            today.set(year, month, 1);
            // Subtracts the weekday of the 1st, so the first cell is the Sunday on or before the
            // 1st. If the 1st is a Sunday (1), going back one day and the loop's +1 put the 1st in
            // cell one. If the 1st is a Saturday (7), the grid starts six days earlier.
            today.add(Calendar.DAY_OF_MONTH, (today.get(Calendar.DAY_OF_WEEK) * -1));

            boolean skip1;
            boolean skip7;

            for (int row = 1; row <= 6; row++) {

                skip1 = false;
                skip7 = false;

                for (int col = 1; col <= 7; col++) {

                    today.add(Calendar.DAY_OF_MONTH, 1);

                    LinearlLayoutSq cell    = (LinearlLayoutSq) view.findViewById(utils.getResourceId("ROW_" + row + "_" + col, "id", getActivity().getPackageName()));
                    TextView title          = (TextView) view.findViewById(utils.getResourceId("NOM_" + row + "_" + col, "id", getActivity().getPackageName()));
                    View indicator          = view.findViewById(utils.getResourceId("INDICATOR_" + row + "_" + col, "id", getActivity().getPackageName()));

                    boolean isCurrentMonth = false;

                    if (today.get(Calendar.MONTH) == month) {
                        isCurrentMonth = true;
                    }

                    days.add(new DayMonth(cell, title, indicator, today, isCurrentMonth));

                    if (weekTitles.size() < 7) {
                        TextView titleDay = (TextView) view.findViewById(utils.getResourceId("TITLE_" + col, "id", getActivity().getPackageName()));
                        weekTitles.add(titleDay);
                    }

                    if (col == 1) {
                        if (!isCurrentMonth)
                            skip1 = true;
                    }

                    if (col == 7) {
                        if (!isCurrentMonth)
                            skip7 = true;
                    }
                }

                if (skip1 && skip7) {
                    LinearLayout lla = (LinearLayout) view.findViewById(utils.getResourceId("ROW_" + row, "id", getActivity().getPackageName()));
                    lla.setVisibility(View.GONE);
                }

            }
        }

        // Going back DAY_OF_WEEK days from today lands on the previous Saturday. The loop then
        // advances first, so the headers read Sunday to Saturday in the device locale, matching
        // the grid columns.
        Calendar currentDay = Calendar.getInstance();
        currentDay.add(Calendar.DAY_OF_MONTH, (currentDay.get(Calendar.DAY_OF_WEEK) * -1));
        for (int i = 0; i < weekTitles.size(); i++) {
            currentDay.add(Calendar.DAY_OF_MONTH, 1);
            SimpleDateFormat format = new SimpleDateFormat("EE", Locale.getDefault());
            weekTitles.get(i).setText(format.format(currentDay.getTimeInMillis()));
        }

        for (int i = 0; i < days.size(); i++) {
            // setView shows the indicator according to isEvent, which is still false here. The
            // event check that follows can then turn the indicator on through setEvent.
            days.get(i).setView(isAr);

            // Each day is formatted the same way as the plist's dateEN, and the first match is
            // enough to mark the day.
            String dateToCompare = eventFormat.format(days.get(i).getCalendar().getTimeInMillis());
            for (int j = 0; j < events.size(); j++) {
                if (dateToCompare.equals(events.get(j).getDateEN())) {
                    days.get(i).setEvent(true);
                    break;
                }
            }
        }

        adapterEvent = new AdapterEvent(getActivity(), currentEvents, 0);
        rvList.setAdapter(adapterEvent);

        // Today's events are listed at start only when the Gregorian month and year held in the
        // fields are the current ones.
        if (Calendar.getInstance().get(Calendar.YEAR) == year && Calendar.getInstance().get(Calendar.MONTH) == month)
            showEvents(Calendar.getInstance());

        return view;
    }

    private void showEvents(Calendar calendar) {

        // The list is cleared before refilling, so a day with no events leaves the list empty.
        currentEvents.clear();

        String dateToCompare = eventFormat.format(calendar.getTimeInMillis());
        for (int j = 0; j < events.size(); j++) {
            if (dateToCompare.equals(events.get(j).getDateEN())) {
                currentEvents.add(events.get(j));
            }
        }
        adapterEvent.updateList(currentEvents);
    }

    /**
     * Ties one grid cell to the Gregorian date it shows and tracks whether that date is in the
     * displayed month, has an event, or is selected.
     */
    private class DayMonth {

        private int day;
        private int month;
        private int year;
        private boolean isCurrentMonth;
        private boolean isEvent;
        private boolean isSelect;
        private LinearlLayoutSq cell;
        private TextView title;
        private View indicator;

        public DayMonth(LinearlLayoutSq cell, TextView title, View indicator, Calendar calendar, boolean isCurrentMonth) {

            this.cell               = cell;
            this.title              = title;
            this.indicator          = indicator;
            this.isCurrentMonth     = isCurrentMonth;
            this.isEvent            = false;
            this.isSelect           = false;
            this.day                = calendar.get(Calendar.DAY_OF_MONTH);
            this.month              = calendar.get(Calendar.MONTH);
            this.year               = calendar.get(Calendar.YEAR);

            // Days outside the month become INVISIBLE rather than GONE, so they still take up
            // their place and the columns stay aligned.
            if (isCurrentMonth) {
                title.setAlpha(0.7f);
                cell.setVisibility(View.VISIBLE);
            } else {
                title.setAlpha(0.4f);
                cell.setVisibility(View.INVISIBLE);
            }

            title.setText(String.valueOf(day));

            Calendar today = Calendar.getInstance();
            // Only the cell for the current date gets the today background, and all other cells
            // have their background cleared.
            if (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) == day)
                cell.setBackgroundResource(R.drawable.shape_calendar_today);
            else
                cell.setBackground(null);

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every day is deselected first, so at most one cell shows the selected
                    // background.
                    for (int i = 0; i < days.size(); i++) {
                        days.get(i).setSelect(false);
                    }
                    setSelect(true);
                    showEvents(getCalendar());
                }
            });
        }

        /**
         * In Hijri mode the label shows the Hijri day number converted from this cell's Gregorian
         * date, and otherwise it shows the Gregorian day.
         */
        public void setView(boolean isAr) {
            if (isAr) {
                if (isCurrentMonth) {
                    title.setAlpha(0.7f);
                } else {
                    title.setAlpha(0.4f);
                }
                int ad = HijriCalendarV2.getHijriDayOfMonth(year, month, day, getContext());

                title.setText(String.valueOf(ad));
            } else {
                if (isCurrentMonth) {
                    title.setAlpha(0.7f);
                } else {
                    title.setAlpha(0.4f);
                }

                title.setText(String.valueOf(day));
            }

            if (isEvent) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Builds a new Calendar for this cell's date. The time of day comes from the current time,
         * which showEvents ignores because its format has no time fields.
         */
        public Calendar getCalendar() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            return calendar;
        }

        public void setEvent(boolean isEvent) {
            this.isEvent = isEvent;
            if (this.isEvent) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }
        }

        public void setSelect(boolean isSelect) {
            this.isSelect = isSelect;
            Calendar today = Calendar.getInstance();
            // today's cell keeps its own background
            if (today.get(Calendar.YEAR) != year || today.get(Calendar.MONTH) != month || today.get(Calendar.DAY_OF_MONTH) != day) {
                if (this.isSelect)
                    cell.setBackgroundResource(R.drawable.shape_calendar_select);
                else
                    cell.setBackground(null);
            }
        }
    }

}
