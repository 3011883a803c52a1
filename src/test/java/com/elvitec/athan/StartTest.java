/*
 * Takes a fresh install through the start screens, searching with a partly typed city name. It
 * then checks that the main screen shows that city's prayer times from the prayer database, a
 * running countdown, the next-prayer label and today's Hijri date.
 */
package com.elvitec.athan;

import android.widget.TextView;

import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.host.NewUser;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.util.HijriCalendarDateV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Intro, tutorial with a searched city, then the main screen with that city's times from the
     * prayer database, the countdown to the next prayer and the Hijri date.
     */
    @Test
    public void newUserReachesTheTimesOfTheCityChosen() {
        // Only the start of the city name is typed, so the test also covers the search offering
        // Casablanca.
        final ActivityMain main = NewUser.start("Casab", null);
        AppAthan app = (AppAthan) main.getApplication();
        final TextView fajr = (TextView) main.findViewById(R.id.FAJR_ADHAN);
        str_monthly_schedule today = app.getDatabasePrayersHandler().getTodayPrayersTime("Morocco", "Casablanca");
        // Times are filled in after the activity starts, so the test waits until Fajr shows the
        // database time, formatted by time24to12 with the same flags, before checking the other
        // views.
        Screens.waitFor(() -> app.getUtils().time24to12(today.getFajr(), true, false).equals(fajr.getText().toString()));

        assertEquals(app.getUtils().time24to12(today.getIsha(), true, false), ((TextView) main.findViewById(R.id.ISHA_ADHAN)).getText().toString());
        assertEquals("Casablanca, MA", ((TextView) main.findViewById(R.id.PRAYER_LOCATION)).getText().toString());
        String countdown = ((TextView) main.findViewById(R.id.MAIN_NEXT_PRAYER_TIME)).getText().toString();
        // Hours, minutes and seconds, two digits each, e.g. 03:07:45.
        assertTrue(countdown, countdown.matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(((TextView) main.findViewById(R.id.MAIN_NEXT_PRAYER_TITLE)).getText().toString().startsWith("Next prayer"));
        assertEquals(HijriCalendarDateV3.getSimpleDate(Calendar.getInstance(), 0),
                ((TextView) main.findViewById(R.id.MAIN_NEXT_PRAYER_DATE_AR)).getText().toString());
    }
}
