/*
 * Builds a six-row month grid for the month offset from today by the "page" argument, then hides
 * any row that falls wholly in a neighbouring month. Each cell is a DayMonth that holds its
 * TextView and its year, month and day. After the grid is built, a background thread downloads an
 * event plist, parses it into events, and marks every cell whose date matches an event. The thread
 * and the main thread share the days list, and every view change is posted through the handler.
 * Because of this order, all 42 cells exist before the thread starts.
 */
package com.elvitec.athan.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.struct.str_event;
import com.elvitec.athan.util.PListParser;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FragmentEventCalendar extends Fragment {
    
    /**
     * Holds the grid cells in row order, seven per row and 42 in total; it is filled on the main
     * thread before the download thread reads it.
     */
    private List<DayMonth> days;
    /**
     * Runs on the Looper of the thread that constructs the fragment. DayMonth posts its view
     * updates here, so the download thread never touches views directly.
     */
    private Handler handler = new Handler();
    /**
     * Parses each event's English date string as full weekday, full month name, two-digit day and
     * four-digit year. English names are used whatever the device locale.
     */
    private SimpleDateFormat eventFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.ENGLISH);
    /**
     * Filled by the download thread. It is a field, so it keeps its contents across repeated
     * onCreateView calls.
     */
    private List<str_event> events = new ArrayList<>();
    
    public static FragmentEventCalendar newInstance(int currentMonth) {
        
        Bundle args = new Bundle();
        // Stored as "page"; onCreateView reads it as a month offset.
        args.putInt("page", currentMonth);
        
        FragmentEventCalendar fragment = new FragmentEventCalendar();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_view, null);
        
        int currentMonth = getArguments().getInt("page");
        
        Calendar currentCalendar = Calendar.getInstance();
        // Page 13 is the current month: page 12 gives the previous month and page 14 the next one.
        currentCalendar.add(Calendar.MONTH, currentMonth - 13);
        // Recorded before the calendar is moved back into the previous month, so each cell can
        // test whether it belongs to the displayed month.
        int currentCalendarMonth = currentCalendar.get(Calendar.MONTH);
        
        days = new ArrayList<>();
        int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        // Moves to the 1st of the month: on day 17 this adds -16.
        currentCalendar.add(Calendar.DAY_OF_YEAR, ((currentDay - 1) * -1));
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. If the 1st is a Wednesday (4),
        // this moves back 4 days to the Saturday before. The loop's +1 before each cell then
        // makes the first cell that Sunday. A Saturday 1st moves back a whole week, so it ends
        // the first row rather than being left out.
        currentCalendar.add(Calendar.DAY_OF_YEAR, (currentCalendar.get(Calendar.DAY_OF_WEEK) * -1));
        
        // Six rows of seven cells cover any month, since a 31-day month that starts on a Saturday
        // reaches into a sixth week.
        for (int outer = 1; outer <= 6; outer++) {
            boolean firstOutside = false;
            boolean lastOutside = false;
            
            for (int inner = 1; inner <= 7; inner++) {
                // Advances before reading, which is why the start was placed one day before the
                // first Sunday cell.
                currentCalendar.add(Calendar.DAY_OF_YEAR, 1);
                
                // Resolves the cell's view id by name, row then column: row 3, column 4 looks up
                // "EVENTS_D34".
                TextView day = (TextView) view.findViewById(((AppAthan) getActivity().getApplication()).getUtils().getResourceId("EVENTS_D" + outer + inner, "id", getActivity().getPackageName()));
                // DayMonth copies the date fields at construction, so advancing the shared
                // calendar afterwards does not change earlier cells.
                days.add(new DayMonth(day, currentCalendar, (currentCalendar.get(Calendar.MONTH) == currentCalendarMonth)));
                // Only the first and last cells are checked. A month spans consecutive days and is
                // longer than a week, so when both ends of a row are outside it, the whole row is
                // outside.
                if (inner == 1) {
                    firstOutside = (currentCalendar.get(Calendar.MONTH) != currentCalendarMonth);
                } else if (inner == 7) {
                    lastOutside = (currentCalendar.get(Calendar.MONTH) != currentCalendarMonth);
                }
            }
            
            // hide rows lying entirely outside the displayed month
            if (firstOutside && lastOutside) {
                // Looks up the row container by name, for example "ROW_6".
                LinearLayout layout = (LinearLayout) view.findViewById(((AppAthan) getActivity().getApplication()).getUtils().getResourceId("ROW_" + outer, "id", getActivity().getPackageName()));
                layout.setVisibility(View.GONE);
            }
            
        }
        
        // Network access is not allowed on the main thread in Android, so the download and the
        // matching run here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://content.prayer-events.example/events/calendar.plist");
                    // The stream is closed in the finally block below, even if parsing or matching
                    // throws.
                    InputStream stream = url.openStream();
                    try {
                    
                    PListParser pListParser = new PListParser(stream);
                    ArrayList<HashMap<String, String>> mapArray = (ArrayList<HashMap<String, String>>) pListParser.root;
                    for (int y = 0; y < mapArray.size(); y++) {
                        events.add(new str_event(
                                mapArray.get(y).get("year"),
                                mapArray.get(y).get("name"),
                                mapArray.get(y).get("name-AR"),
                                mapArray.get(y).get("dateAR"),
                                mapArray.get(y).get("dateFR"),
                                mapArray.get(y).get("dateEN")
                        ));
                    }
                    
                    // For each cell, setView(false) is posted first and any setEvent(true) after
                    // it. The handler runs posts in order, so the reset runs before the marker is
                    // painted.
                    for (int index = 0; index < days.size(); index++) {
                        days.get(index).setView(false);
                        for (int i = 0; i < events.size(); i++) {
                            try {
                                // Each event's date is parsed again for every cell. A string that
                                // fails to parse is logged and that event is skipped for this
                                // cell.
                                Date date = eventFormat.parse(events.get(i).getDateEN());
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date);
                                
                                // Only year, month and day are compared; the time-of-day fields of
                                // both calendars are ignored.
                                if (cal.get(Calendar.YEAR) == days.get(index).getCalendar().get(Calendar.YEAR) &&
                                        cal.get(Calendar.MONTH) == days.get(index).getCalendar().get(Calendar.MONTH) &&
                                        cal.get(Calendar.DAY_OF_MONTH) == days.get(index).getCalendar().get(Calendar.DAY_OF_MONTH)
                                        ) {
                                    days.get(index).setEvent(true);
                                    // One matching event is enough to mark the day, so the search
                                    // stops.
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    } finally {
                        stream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        
        return view;
    }
    
    private void showEvents(Calendar cal) {
    }
    
    /**
     * One grid cell: the TextView it draws into, whether it belongs to the displayed month, and
     * its Gregorian date.
     */
    private class DayMonth {
        private boolean isCurrentMonth;
        private boolean isSelect;
        private TextView title;
        private boolean isEvent;
        
        private int day;
        private int month;
        private int year;
        
        /**
         * Days of the displayed month get the darker grey text, and days of the neighbouring
         * months get the lighter grey.
         */
        public DayMonth(TextView view, Calendar cal, boolean isCurrent) {
            this.title = view;
            this.isCurrentMonth = isCurrent;
            this.isEvent = false;
            this.isSelect = false;
            
            this.day = cal.get(Calendar.DAY_OF_MONTH);
            this.month = cal.get(Calendar.MONTH);
            this.year = cal.get(Calendar.YEAR);
            
            if (isCurrent) {
                view.setTextColor(Color.parseColor("#7B7B7B"));
            } else {
                view.setTextColor(Color.parseColor("#BDBDBD"));
            }
            view.setText(String.valueOf(day));
        }
        
        /**
         * Returns a fresh calendar each call. set() changes only the date fields, so the time of
         * day stays at the current time.
         */
        public Calendar getCalendar() {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day);
            
            return cal;
        }
        
        /**
         * Both the flag and the view are changed inside the posted runnable, so setView runnables
         * posted earlier still see the old flag.
         */
        public void setEvent(final boolean isEvent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DayMonth.this.isEvent = isEvent;
                    if (DayMonth.this.isEvent) {
                        DayMonth.this.title.setBackgroundResource(R.drawable.events_shape_indicator);
                        // White text is set because the event indicator replaces the cell's plain
                        // background.
                        DayMonth.this.title.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        // Removes the indicator and leaves the text colour as it was.
                        DayMonth.this.title.setBackground(null);
                    }
                }
            });
        }
        
        /**
         * When isAr is true the cell shows the day number from getHadithDateDay for its date;
         * otherwise it shows the Gregorian day.
         */
        public void setView(final boolean isAr) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    
                    // The posted runnable may run after the fragment has left its activity, and
                    // the application lookup below needs a live activity.
                    if (getActivity() == null || getActivity().isFinishing()) return;
                    
                    if (isAr) {
                        if (isCurrentMonth) {
                            title.setTextColor(Color.parseColor("#7B7B7B"));
                        } else {
                            title.setTextColor(Color.parseColor("#BDBDBD"));
                        }
                        
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        
                        // The helper returns a string; parsing it to an int drops a leading zero,
                        // so "05" is shown as 5. A non-numeric result would throw.
                        int hijriDay = Integer.parseInt(((AppAthan) getActivity().getApplication()).getUtils().getHadithDateDay(cal));
                        title.setText(String.valueOf(hijriDay));
                    } else {
                        
                        if (isCurrentMonth) {
                            title.setTextColor(Color.parseColor("#7B7B7B"));
                        } else {
                            title.setTextColor(Color.parseColor("#BDBDBD"));
                        }
                        title.setText(String.valueOf(day));
                    }
                    
                    // The event state is applied last because the colour reset above would
                    // otherwise overwrite the white text on a marked day.
                    if (isEvent) {
                        title.setBackgroundResource(R.drawable.events_shape_indicator);
                        title.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        title.setBackground(null);
                    }
                }
            });
        }
    }
    
}
