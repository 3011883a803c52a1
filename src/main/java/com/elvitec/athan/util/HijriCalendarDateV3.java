package com.elvitec.athan.util;

import android.icu.util.IslamicCalendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Hijri dates by the Umm al-Qura calendar (the official calendar of Saudi Arabia, which also
 * decides the Ramadan Isha rule in AthanTimeCalculator). A local sighting that differs is met by
 * the user's day correction, which callers add to the date before converting.
 */
public class HijriCalendarDateV3 {

    private static final String[] MONTH_NAMES = {
            "Muharram", "Safar", "Rabi al-Awwal", "Rabi al-Thani", "Jumada al-Awwal", "Jumada al-Thani",
            "Rajab", "Shaaban", "Ramadan", "Shawwal", "Dhu al-Qadah", "Dhu al-Hijjah"};

    /**
     * The Hijri date of the civil day of date, moved by offset days. MONTH is 0-based.
     */
    public static IslamicCalendar getHijriCalendar(Calendar date, int offset) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH) + offset, 12, 0);

        IslamicCalendar hijri = new IslamicCalendar(android.icu.util.TimeZone.GMT_ZONE);
        hijri.setCalculationType(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA);
        hijri.setTimeInMillis(day.getTimeInMillis());
        return hijri;
    }

    /**
     * "D Month YYYY", e.g. "1 Ramadan 1447".
     */
    public static String getSimpleDate(Calendar date, int offset) {
        IslamicCalendar hijri = getHijriCalendar(date, offset);
        return hijri.get(IslamicCalendar.DAY_OF_MONTH) + " " + getMonthName(hijri.get(IslamicCalendar.MONTH) + 1) + " " + hijri.get(IslamicCalendar.YEAR);
    }

    /**
     * "D Month", e.g. "1 Ramadan".
     */
    public static String getSimpleDateDayMonth(Calendar date, int offset) {
        IslamicCalendar hijri = getHijriCalendar(date, offset);
        return hijri.get(IslamicCalendar.DAY_OF_MONTH) + " " + getMonthName(hijri.get(IslamicCalendar.MONTH) + 1);
    }

    /**
     * The day of the month as a plain number, e.g. "1".
     */
    public static String getSimpleDateDay(Calendar date, int offset) {
        return String.valueOf(getHijriCalendar(date, offset).get(IslamicCalendar.DAY_OF_MONTH));
    }

    /**
     * The month name, the same text getMonthName gives for that month.
     */
    public static String getSimpleDateMonth(Calendar date, int offset) {
        return getMonthName(getHijriCalendar(date, offset).get(IslamicCalendar.MONTH) + 1);
    }

    /**
     * month: 1 (Muharram) to 12 (Dhu al-Hijjah).
     */
    public static String getMonthName(int month) {
        return MONTH_NAMES[month - 1];
    }
}
