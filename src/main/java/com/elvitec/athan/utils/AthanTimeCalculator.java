package com.elvitec.athan.utils;

import android.content.Context;

import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.util.PrayTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * PrayTime for one day at a time with a calculation method given as the 11 values of
 * Utils.setSettingsCalculationMethod: fajr angle, maghrib selector and value, isha selector and
 * value, then the minute adjustments of fajr, sunrise, dhuhr, asr, maghrib and isha.
 */
public class AthanTimeCalculator extends PrayTime {

    public AthanTimeCalculator(Context context) {
        super();
        setTimeFormat(Time24);
    }

    public str_monthly_schedule getPrayersDay(Calendar date, float latitude, float longitude, double timeZone, double[] method) {
        setCustomParams(new double[]{method[0], method[1], method[2], method[3], method[4]});
        tune(new int[]{(int) method[5], (int) method[6], (int) method[7], (int) method[8], 0, (int) method[9], (int) method[10]});

        ArrayList<String> times = getPrayerTimes(date, latitude, longitude, timeZone);
        return new str_monthly_schedule("", new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(date.getTime()),
                times.get(0), times.get(1), times.get(2), times.get(3), times.get(5), times.get(6));
    }
}
