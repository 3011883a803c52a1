/*
 * Runs PrayerCalculator.updateTimes on the application's own Preference after detectedAt has
 * stored an auto-detected position, then checks what was saved. One test looks at the city name
 * put in place of the one given, the other at the Maghrib time under a user-defined method.
 * updateTimes blocks until the calculator calls onTimeUpdate, so each assertion reads stored
 * values only after the update ends.
 */
package com.elvitec.athan.util;

import com.elvitec.athan.AppAthan;
import com.elvitec.athan.host.Screens;
import com.elvitec.athan.util.Preference.prayer_type;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The rules the stored times rest on, for a detected position.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerCalculatorTest {

    private static AppAthan detectedAt(String country, String city, double lat, double lon) {
        AppAthan app = (AppAthan) RuntimeEnvironment.getApplication();
        Preference preference = app.getPreference();
        preference.setAutoDetect(true);
        preference.setAutoDetectTime(String.valueOf(System.currentTimeMillis()));
        preference.setUserLatLng(new LatLng(lat, lon));
        preference.setUserLocation(country, city, "");
        return app;
    }

    private static void updateTimes(AppAthan app) {
        // A one-element array, because the anonymous class below can only change state it does not
        // reassign.
        final boolean[] done = {false};
        // Only onTimeUpdate sets the flag; if the calculator reports coordinates, an internet
        // error or no manual choice instead, done stays false.
        new PrayerCalculator(app, app.getDatabasePrayersHandler(), app.getDatabaseUserHandler()) {
            @Override
            public void onTimeUpdate() {
                done[0] = true;
            }

            @Override
            public void onGetCoordinates() {
            }

            @Override
            public void internetError() {
            }

            @Override
            public void onManualNoChoose() {
            }
        }.updateTimes();
        Screens.waitFor(() -> done[0]);
    }

    /**
     * A position within 20 km of a city of the database takes that city's name; Rabat is the
     * first city the database lists.
     */
    @Test
    public void aPositionNearTheFirstCityOfTheDatabaseTakesItsName() {
        // Agdal is passed as the city, so reading Rabat afterwards shows the name was replaced.
        AppAthan app = detectedAt("Morocco", "Agdal", 34.0, -6.85);
        updateTimes(app);
        assertEquals("Rabat", app.getPreference().getUserCity());
    }

    /**
     * With a calculation method of the user's own, Maghrib is at sunset.
     */
    @Test
    public void aMethodOfTheUsersOwnPutsMaghribAtSunset() {
        AppAthan app = detectedAt("France", "Bourges", 47.0, 2.0);
        app.getPreference().setSettingsCalculationMethod(1, 18f, 0, 17f, 0, 0, 0, 0, 0, 0);
        updateTimes(app);

        PrayTime prayTime = new PrayTime();
        prayTime.setTimeFormat(PrayTime.Time24);
        // A fresh PrayTime with default parameters gives today's sunset at index 4 of its seven
        // times, in 24-hour form, for the base time zone.
        String sunset = prayTime.getPrayerTimes(Calendar.getInstance(), 47.0f, 2.0f, prayTime.getBaseTimeZone()).get(4);
        assertEquals(sunset, app.getPreference().getPrayerTime(prayer_type.ID_MAGHRIB));
    }
}
