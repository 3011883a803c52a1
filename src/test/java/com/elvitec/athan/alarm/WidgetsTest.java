/*
 * Places each of four home-screen widgets through Robolectric's widget host, blanks one of its
 * time fields, and lets one of the app's alarms redraw it. It then compares what the widget shows
 * with the Casablanca times in the preferences that Scheduled set up. The expected next prayer is
 * worked out in setUp from the current clock with the same count the widgets use, so the checks
 * hold whatever the time of day.
 */
package com.elvitec.athan.alarm;

import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvitec.athan.R;
import com.elvitec.athan.receiver.TimeAlarm;
import com.elvitec.athan.util.Preference.prayer_type;
import com.elvitec.athan.widget.WidgetMedium;
import com.elvitec.athan.widget.WidgetMediumLeft;
import com.elvitec.athan.widget.WidgetSmallLeft;
import com.elvitec.athan.widget.WidgetSmallPrayers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each widget as placed on the home screen, refreshed by the app's own alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * FIVE and NAMES are in the same order, so one index from Scheduled.next picks both a prayer's
     * time and its name.
     */
    private static final prayer_type[] FIVE = {prayer_type.ID_FAJR, prayer_type.ID_DHUDHR, prayer_type.ID_ASR, prayer_type.ID_MAGHRIB, prayer_type.ID_ISHA};
    private static final int[] NAMES = {R.string.prayer_fajr, R.string.prayer_dhuhr, R.string.prayer_asr, R.string.prayer_maghib, R.string.prayer_isha};

    private Scheduled s;
    private ShadowAppWidgetManager host;
    private String nextName;
    private String nextTime;

    @Before
    public void setUp() throws Exception {
        s = new Scheduled();
        host = shadowOf(AppWidgetManager.getInstance(s.app));
        // next gives 0, Fajr, once Isha has passed, so late at night the expected prayer is Fajr.
        nextName = s.app.getString(NAMES[s.next()]);
        nextTime = s.pref.getPrayerTime(FIVE[s.next()]);
    }

    /**
     * Places the widget, blanks it, and lets an alarm draw it again: the widget alarm set at boot,
     * or a prayer alarm, which refreshes the two prayer widgets a minute later.
     */
    private View place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout, int alarm) {
        int id = host.createWidget(provider, layout);
        ((TextView) host.getViewFor(id).findViewById(layout == R.layout.widget_4_1 ? R.id.WIDGET_FAJR_TIME : R.id.WIDGET_NEXT_PRAYER_TIME)).setText("");
        // Boot sets the widget alarm that the two left widgets are fired with.
        s.boot();
        s.fire(alarm);
        // A minute of looper time covers the delayed refresh that prayer alarms post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        return host.getViewFor(id);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void smallPrayersListsTimesAndMarksTheNext() {
        View v = place(WidgetSmallPrayers.class, R.layout.widget_4_1, TimeAlarm.ID_ALARM_ASR);
        assertEquals(s.pref.getPrayerTime(prayer_type.ID_FAJR), text(v, R.id.WIDGET_FAJR_TIME));
        assertEquals(s.pref.getPrayerTime(prayer_type.ID_ISHA), text(v, R.id.WIDGET_ISHA_TIME));
        assertEquals("Casablanca", text(v, R.id.WIDGET_CITY));
        int[] times = {R.id.WIDGET_FAJR_TIME, R.id.WIDGET_DHUHR_TIME, R.id.WIDGET_ASR_TIME, R.id.WIDGET_MAGHREB_TIME, R.id.WIDGET_ISHA_TIME};
        // Only the next prayer's time is expected in yellow.
        assertEquals(Color.YELLOW, ((TextView) v.findViewById(times[s.next()])).getCurrentTextColor());
    }

    @Test
    public void mediumShowsTheNextPrayer() {
        View v = place(WidgetMedium.class, R.layout.widget_4_2, TimeAlarm.ID_ALARM_MAGHRIB);
        assertEquals(nextName, text(v, R.id.WIDGET_NEXT_PRAYER));
        assertEquals(nextTime, text(v, R.id.WIDGET_NEXT_PRAYER_TIME));
    }

    @Test
    public void mediumLeftShowsTheNextPrayerAndTimeLeft() {
        View v = place(WidgetMediumLeft.class, R.layout.widget_2_2, TimeAlarm.ID_UPDATE_WIDGET_LEFT);
        assertEquals(nextName, text(v, R.id.WIDGET_NEXT_PRAYER_NAME));
        assertEquals(nextTime, text(v, R.id.WIDGET_NEXT_PRAYER_TIME));
        // Time left shows hours and minutes, two digits each, e.g. 02:15.
        assertTrue(text(v, R.id.WIDGET_NEXT_PRAYER_TIME_LEFT).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void smallLeftShowsDatesAndTheNextPrayer() {
        View v = place(WidgetSmallLeft.class, R.layout.widget_4_1_left, TimeAlarm.ID_UPDATE_WIDGET_LEFT);
        assertEquals(nextName + " " + nextTime, text(v, R.id.WIDGET_NEXT_PRAYER_TIME));
        // A date, a dash, then the Hijri day, month name and a year from 1400 to 1499.
        assertTrue(text(v, R.id.WIDGET_DATE).matches(".+ - \\d+ .+ 14\\d\\d"));
    }
}
