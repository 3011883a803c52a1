package com.elvitec.athan.utils;

import android.content.Context;
import android.icu.util.IslamicCalendar;

import com.elvitec.athan.util.HijriCalendarDateV3;
import com.elvitec.athan.util.Preference;

import java.util.Calendar;

/**
 * Hijri year, month (1 to 12) and day of a Gregorian date given as year, 0-based month and day,
 * converted by HijriCalendarDateV3, moved by the user's Hijri day correction as util.Utils moves
 * its Hijri dates.
 */
public class HijriCalendarV2 {

    private static IslamicCalendar getHijri(int year, int month, int day, Context context) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day);
        Preference preference = new Preference(context);
        if (preference.isSettingsHadithCorrectionEnable()) {
            date.add(Calendar.DAY_OF_YEAR, preference.getSettingsHadithCorrection());
        }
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
