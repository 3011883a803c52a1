package com.elvitec.athan.settings;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.activity.ActivitySettingCity;
import com.elvitec.athan.activity.ActivitySettings;
import com.elvitec.athan.activity.ActivitySettingsCalculationMethod;
import com.elvitec.athan.activity.ActivitySettingsJuristicMethod;
import com.elvitec.athan.activity.ActivitySettingsManualCorrection;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.receiver.TimeAlarm;
import com.elvitec.athan.util.Preference;
import com.elvitec.athan.util.Preference.prayer_type;
import com.elvitec.athan.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The times follow the settings: each change reaches the service, which stores new times, and
 * the main screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTimesTest {

    /**
     * Minutes after midnight of "HH:mm", or of "hh:mm am" / "hh:mm pm" as the screen shows it.
     */
    private static int minutes(String time) {
        String[] hm = time.split("[: ]");
        int hour = Integer.parseInt(hm[0]) % (hm.length > 2 ? 12 : 24);
        return (hm.length > 2 && hm[2].equals("pm") ? 12 * 60 : 0) + hour * 60 + Integer.parseInt(hm[1]);
    }

    private static String stored(ActivityMain main, prayer_type type) {
        return ((AppAthan) main.getApplication()).getPreference().getPrayerTime(type);
    }

    /**
     * Runs the service the settings told to update, then waits for the stored time to move.
     */
    private static String recalculated(ActivityMain main, prayer_type type, String before) {
        assertEquals("update", SettingsPath.runService(main.getApplication()));
        Screens.waitFor(() -> !stored(main, type).equals(before));
        return stored(main, type);
    }

    private static String shown(ActivityMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void pickCity(ActivitySettings settings, String name) {
        ActivitySettingCity city = SettingsPath.pick(settings, "City", ActivitySettingCity.class, name);
        Screens.waitFor(city::isFinishing);
    }

    /**
     * Noon moves with longitude only: Fes lies 1.83 degrees east of Rabat, so Dhuhr comes 7.3
     * minutes earlier there.
     */
    @Test
    public void anotherCityMovesTheTimesByItsLongitude() {
        ActivityMain main = SettingsPath.start("Casab");
        ActivitySettings settings = SettingsPath.open(main);

        pickCity(settings, "Rabat");
        String rabat = recalculated(main, prayer_type.ID_DHUDHR, stored(main, prayer_type.ID_DHUDHR));
        pickCity(settings, "Fes");
        String fes = recalculated(main, prayer_type.ID_DHUDHR, rabat);

        assertEquals(-7, minutes(fes) - minutes(rabat), 1);
        Screens.waitFor(() -> minutes(shown(main, R.id.DHUHR_ADHAN)) == minutes(fes));
    }

    /**
     * From Morocco's 19 degree Fajr angle to the French union's 12 degrees, Fajr comes later.
     */
    @Test
    public void aSmallerFajrAngleMakesFajrLater() {
        ActivityMain main = SettingsPath.start("Rabat");
        String before = stored(main, prayer_type.ID_FAJR);
        ActivitySettings settings = SettingsPath.open(main);

        SettingsPath.pick(settings, "Calculation method", ActivitySettingsCalculationMethod.class, "Union des Organisations Islamiques de France");
        String after = recalculated(main, prayer_type.ID_FAJR, before);

        assertTrue(before + " -> " + after, minutes(after) - minutes(before) > 25);
        Screens.waitFor(() -> minutes(shown(main, R.id.FAJR_ADHAN)) == minutes(after));
    }

    /**
     * Hanafi Asr waits for a shadow of twice the object's length, so it comes later.
     */
    @Test
    public void hanafiMakesAsrLater() {
        ActivityMain main = SettingsPath.start("Rabat");
        String before = stored(main, prayer_type.ID_ASR);
        ActivitySettings settings = SettingsPath.open(main);

        SettingsPath.pick(settings, "Asr juristic method", ActivitySettingsJuristicMethod.class, "Hanafi");
        String after = recalculated(main, prayer_type.ID_ASR, before);

        assertTrue(before + " -> " + after, minutes(after) - minutes(before) > 30);
        assertEquals(1, main.getSharedPreferences(main.getPackageName(), 0).getInt("ASRJURISTIC", 0));
    }

    /**
     * One hour more for daylight saving moves each stored time by an hour.
     */
    @Test
    public void daylightSavingAddsAnHour() {
        ActivityMain main = SettingsPath.start("Casab");
        String before = stored(main, prayer_type.ID_FAJR);
        ActivitySettings settings = SettingsPath.open(main);

        SettingsPath.tap(settings, R.id.SETTINGS_RECYCLER, "Daylight saving time");
        SettingsPath.choose("+1 hour");
        String after = recalculated(main, prayer_type.ID_FAJR, before);

        assertEquals(60, minutes(after) - minutes(before));
        Screens.waitFor(() -> minutes(shown(main, R.id.FAJR_ADHAN)) == minutes(after));
    }

    /**
     * A manual correction, picked from the row's list or stepped with the plus button, leaves
     * the stored time and moves the one shown and the athan alarm.
     */
    @Test
    public void aManualCorrectionMovesTheTimeShown() {
        ActivityMain main = SettingsPath.start("Casab");
        String fajr = stored(main, prayer_type.ID_FAJR);
        String maghrib = stored(main, prayer_type.ID_MAGHRIB);
        ActivitySettings settings = SettingsPath.open(main);

        ActivitySettingsManualCorrection correction = SettingsPath.pick(settings, "Manual correction", ActivitySettingsManualCorrection.class, "Fajr");
        SettingsPath.choose("5 min");
        assertEquals("update", SettingsPath.runService(main.getApplication()));

        assertEquals(5, new Preference(main).getOffsetPrayer(prayer_type.ID_FAJR));
        Screens.waitFor(() -> minutes(shown(main, R.id.FAJR_ADHAN)) == minutes(fajr) + 5);
        assertEquals(fajr, stored(main, prayer_type.ID_FAJR));

        for (int i = 0; i < 2; i++) {
            Screens.tap(SettingsPath.row(correction, R.id.SETTINGS_RECYCLER, R.id.ITEM_TITLE, "Maghrib").findViewById(R.id.ITEM_ADD));
        }
        assertEquals("update", SettingsPath.runService(main.getApplication()));
        Screens.waitFor(() -> minutes(shown(main, R.id.MAGHIB_ADHAN)) == minutes(maghrib) + 2);
        Screens.waitFor(() -> {
            for (ScheduledAlarm a : shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                if (shadowOf(a.operation).getSavedIntent().getIntExtra(TimeAlarm.ID_ALARM, -1) != TimeAlarm.ID_ALARM_MAGHRIB) continue;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(a.triggerAtTime);
                return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) == minutes(maghrib) + 2;
            }
            return false;
        });
    }

    /**
     * A correction that carries the time over midnight wraps the hour: 23:44 with 80 minutes more
     * is 01:04, and 00:10 with 80 minutes less is 22:50.
     */
    @Test
    public void aCorrectionOverMidnightWrapsTheHour() {
        Application app = RuntimeEnvironment.getApplication();
        new Preference(app).setOffsetPrayer(prayer_type.ID_ISHA, 80);
        assertEquals("01:04", new Utils(app).getOffset(prayer_type.ID_ISHA, "23:44"));
        new Preference(app).setOffsetPrayer(prayer_type.ID_FAJR, -80);
        assertEquals("22:50", new Utils(app).getOffset(prayer_type.ID_FAJR, "00:10"));
    }
}
