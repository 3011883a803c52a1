/*
 * Builds a bare host activity, adds a FragmentEventCalendar for the first coming month that begins
 * on a Saturday, and reads three day cells of its grid. Page 13 is the current month, so the
 * number of months stepped forward is added to 13.
 */
package com.elvitec.athan.sections;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.fragment.FragmentEventCalendar;
import com.elvitec.athan.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MonthGridTest {

    /**
     * Weeks run Sunday to Saturday: a month that begins on a Saturday has its 1st at the end of
     * the first row, after the last days of the month before.
     */
    @Test
    public void aMonthBeginningOnSaturdayKeepsItsFirstDay() {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        int offset = 0;
        // Steps forward from the 1st of this month until a month's 1st falls on a Saturday; offset
        // counts the months skipped.
        while (month.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            month.add(Calendar.MONTH, 1);
            offset++;
        }
        Calendar before = (Calendar) month.clone();
        // The grid starts on a Sunday, six days before that Saturday, so its first cell holds a
        // day of the month before. Example: when the month before has 31 days, that cell reads 26.
        before.add(Calendar.DAY_OF_MONTH, -6);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentEventCalendar grid = FragmentEventCalendar.newInstance(13 + offset);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        Screens.idle();

        // In the cell ids, D11 is the first Sunday, D17 the first Saturday and D21 the Sunday of
        // the second row.
        assertEquals(String.valueOf(before.get(Calendar.DAY_OF_MONTH)), ((TextView) grid.getView().findViewById(R.id.EVENTS_D11)).getText().toString());
        assertEquals("1", ((TextView) grid.getView().findViewById(R.id.EVENTS_D17)).getText().toString());
        assertEquals("2", ((TextView) grid.getView().findViewById(R.id.EVENTS_D21)).getText().toString());
    }
}
