package com.elvitec.athan.utils;

import android.content.Context;
import android.icu.util.IslamicCalendar;

import com.elvitec.athan.util.HijriCalendarDateV3;

import java.util.Calendar;

/**
 * Hijri year, month (1 to 12) and day of a Gregorian date given as year, 0-based month and day,
 * converted by HijriCalendarDateV3. The Context is for the user's Hijri day correction, which
 * util.Utils reads from Preference; it is not applied here yet.
 */
public class HijriCalendarV2 {

    private static IslamicCalendar getHijri(int year, int month, int day, Context context) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day);
        return HijriCalendarDateV3.getHijriCalendar(date, 0);
    }

    public static int getHijriYear(int year, int month, int day, Context context) {
        return getHijri(year, month, day, context).get(IslamicCalendar.YEAR);
    }

    public static int getHijriMonth(int year, int month, int day, Context context) {
        return getHijri(year, month, day, context).get(IslamicCalendar.MONTH) + 1;
    }

    public static int getHijriDayOfMonth(int year, int month, int day, Context context) {
        return getHijri(year, month, day, context).get(IslamicCalendar.DAY_OF_MONTH);
    }

    /**
     * month: 1 to 12, as getHijriMonth returns it.
     */
    public static String getMonthByNom(int month) {
        return HijriCalendarDateV3.getMonthName(month);
    }
}
