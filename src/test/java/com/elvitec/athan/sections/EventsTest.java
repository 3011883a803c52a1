/*
 * Checks the events section end to end. It waits for the events to load, then pages forward until
 * a month has events. It then checks that four things agree: the month's title, the first event's
 * date, the mark on that day in the month's grid and the share text. Pages are numbered so that 13
 * is the current month. monthPage finds a page's grid fragment among the section's child
 * fragments, and marked scans that grid's 6 by 7 day cells.
 */
package com.elvitec.athan.sections;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityEvent;
import com.elvitec.athan.fragment.FragmentEventCalendar;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Browsing on to the first month with events from the server: the list shows that month's
     * events, the month's grid marks their days, and an event is shared as text.
     */
    @Test
    public void browsesMonthsWithTheirEvents() throws Exception {
        final ActivityEvent events = FromMenu.open(R.string.menu_event, ActivityEvent.class);
        // The progress view turning GONE is the sign that the loaded events have been handled.
        Screens.waitFor(() -> events.findViewById(R.id.EVENTS_PROGRESS).getVisibility() == View.GONE);
        final RecyclerView list = (RecyclerView) events.findViewById(R.id.MONTHLY_RECYCLER);
        TextView month = (TextView) events.findViewById(R.id.EVENTS_MONTH_NAME);

        // Page 13 is the current month, so page - 13 counts the months ahead. The loop stops at
        // page 25, a year on, and if no month has events the assertion below fails.
        int page = 13;
        while (list.getAdapter().getItemCount() == 0 && page < 25) {
            Screens.tap(events.findViewById(R.id.EVENTS_MONTH_NEXT));
            page++;
        }
        Calendar shown = Calendar.getInstance();
        // Example: after two taps page is 15, so the expected title is the month two months from
        // now.
        shown.add(Calendar.MONTH, page - 13);
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shown.getTime()), month.getText().toString());
        assertTrue(list.getAdapter().getItemCount() > 0);

        Screens.idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) row.findViewById(R.id.ITEM_TITLE)).getText().toString();
        Calendar date = Calendar.getInstance();
        // The subtitle is parsed in English as weekday, month name, two-digit day and year; its
        // month must be the month of the page shown.
        date.setTime(new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.ENGLISH).parse(((TextView) row.findViewById(R.id.ITEM_SUBTITLE)).getText().toString()));
        assertEquals(shown.get(Calendar.MONTH), date.get(Calendar.MONTH));

        final View grid = monthPage(events, page);
        final String day = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
        // The grid may be marked later than the list is filled, so the test waits for the event's
        // day cell.
        Screens.waitFor(() -> marked(grid, day));

        Screens.tap(row.findViewById(R.id.ITEM_SHARE));
        Intent chooser = shadowOf(events).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(name + " - "));
    }

    /**
     * Returns the view of the FragmentEventCalendar whose page argument matches, looked up in the
     * events section's child fragments; it fails if that page has not been created.
     */
    private static View monthPage(ActivityEvent events, int page) {
        Fragment section = events.getSupportFragmentManager().findFragmentByTag(Common.FRAGMENT_EVENTS);
        for (Fragment f : section.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentEventCalendar && f.getArguments().getInt("page") == page) return f.getView();
        }
        throw new AssertionError("no page " + page);
    }

    /** A day of the month shown in white on the event mark. */
    private static boolean marked(View grid, String day) {
        // Cell ids run from EVENTS_D11 to EVENTS_D67, row then column, and are resolved by name. A
        // cell counts as marked only when its text is the day, its text is opaque white and it has
        // a background.
        for (int row = 1; row <= 6; row++) {
            for (int col = 1; col <= 7; col++) {
                TextView cell = (TextView) grid.findViewById(grid.getResources().getIdentifier("EVENTS_D" + row + col, "id", grid.getContext().getPackageName()));
                if (cell.getText().toString().equals(day) && cell.getCurrentTextColor() == 0xFFFFFFFF && cell.getBackground() != null) return true;
            }
        }
        return false;
    }
}
