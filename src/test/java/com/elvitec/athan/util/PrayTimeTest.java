package com.elvitec.athan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Expected times were computed independently with PyEphem (sun centre at 0.833° for sunrise and
 * sunset, at the method's angle for Fajr/Isha, Asr at shadow factor 1 or 2), to the second;
 * PrayTime must agree within a minute.
 */
public class PrayTimeTest {

    private static Calendar day(String zone, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zone));
        c.clear();
        c.set(year, month - 1, dayOfMonth, 10, 0);
        return c;
    }

    private static void assertNear(String expected, String actual) {
        String[] e = expected.split(":");
        String[] a = actual.split(":");
        int diff = Integer.parseInt(e[0]) * 60 + Integer.parseInt(e[1]) - Integer.parseInt(a[0]) * 60 - Integer.parseInt(a[1]);
        assertTrue("expected " + expected + " got " + actual, Math.abs(diff) <= 1 || Math.abs(diff) >= 1439);
    }

    private static void assertTimes(List<String> actual, String... expected) {
        assertEquals(7, actual.size());
        for (int i = 0; i < 7; i++) {
            assertNear(expected[i], actual.get(i));
        }
    }

    @Test
    public void makkahAndCasablancaMatchTheSunsPosition() {
        PrayTime makkah = new PrayTime();
        makkah.setTimeFormat(PrayTime.Time24);
        // Umm al-Qura: Fajr 18.5°, Maghrib at sunset, Isha 90 minutes after Maghrib.
        makkah.setCustomParams(new double[]{18.5, 1, 0, 1, 90});
        // PyEphem: 05:32:39, 06:49:29, 12:34:34, 15:52:52, 18:19:55
        assertTimes(makkah.getPrayerTimes(day("Asia/Riyadh", 2026, 2, 18), 21.4225, 39.8262, 3),
                "05:33", "06:49", "12:35", "15:53", "18:20", "18:20", "19:50");

        PrayTime casablanca = new PrayTime();
        // Fajr 19°, Maghrib 5 minutes after sunset, Isha 17°; Dhuhr tuned by +2 minutes.
        casablanca.setCustomParams(new double[]{19, 1, 5, 0, 17});
        casablanca.tune(new int[]{0, 0, 2, 0, 0, 0, 0});
        // PyEphem: 06:56:39, 08:30:48, 13:28:33, 16:08:18, 18:26:17, Isha 19:50:24
        assertTimes(casablanca.getPrayerTimes(day("GMT+01:00", 2025, 12, 21), 33.5731, -7.5898, 1),
                "06:57", "08:31", "13:31", "16:08", "18:26", "18:31", "19:50");
    }

    @Test
    public void hanafiAsrUsesTwiceTheShadow() {
        PrayTime prayTime = new PrayTime();
        prayTime.setCustomParams(new double[]{18.5, 1, 0, 1, 90});
        prayTime.setAsrJuristic(PrayTime.Hanafi);
        // PyEphem, shadow factor 2: 16:43:11
        assertNear("16:43", prayTime.getPrayerTimes(day("Asia/Riyadh", 2026, 2, 18), 21.4225, 39.8262, 3).get(3));
    }

    /**
     * Oslo at midsummer: the sun never gets 18° below the horizon. The date's own zone adds its
     * summer hour to the standard offset passed in.
     */
    @Test
    public void highLatitudeNightIsShared() {
        Calendar midsummer = day("Europe/Oslo", 2025, 6, 21);
        PrayTime prayTime = new PrayTime();
        prayTime.setCustomParams(new double[]{18, 1, 0, 0, 18});

        prayTime.setAdjustHighLats(0);
        List<String> none = prayTime.getPrayerTimes(midsummer, 59.9139, 10.7522, 1);
        assertEquals("-----", none.get(0));
        assertEquals("-----", none.get(6));

        // Angle based: 18/60 of the night (sunset 22:43:53 to sunrise 03:53:46) from each end.
        prayTime.setAdjustHighLats(PrayTime.AngleBased);
        assertTimes(prayTime.getPrayerTimes(midsummer, 59.9139, 10.7522, 1),
                "02:21", "03:54", "13:19", "18:00", "22:44", "22:44", "00:17");

        // The user's saving-time setting of -1 takes the summer hour off again.
        prayTime.setSettingsSavingTime(-1);
        assertNear("02:54", prayTime.getPrayerTimes(midsummer, 59.9139, 10.7522, 1).get(1));
    }
}
