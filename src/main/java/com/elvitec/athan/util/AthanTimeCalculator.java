/*
 * Turns coordinates and a date into daily prayer schedules using one shared PrayTime instance,
 * whose settings the setters change and keep for all later calls. Each day goes through getDay,
 * which may first switch the Isha setting for Ramadan and then copies six of the computed times
 * into a schedule record. getMonthly walks the month one day at a time, so the Ramadan switch and
 * its undo happen in date order.
 */
package com.elvitec.athan.util;

import com.elvitec.athan.struct.str_monthly_schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AthanTimeCalculator {

    private PrayTime prayers;
    /**
     * Set when the Ramadan Isha change was made here, so the undo in the following month runs
     * once, and only if the change was applied.
     */
    private boolean isRamadanEnable;

    public AthanTimeCalculator() {
        prayers = new PrayTime();
        prayers.setTimeFormat(prayers.Time24);
        isRamadanEnable = false;
    }

    private str_monthly_schedule getDay(Calendar date, String city, float lat, float lng, Utils utils) {
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        // In Saudi Arabia, Isha is shifted to 120 minutes during Ramadan and restored to 90 minutes afterwards
        if (city.equalsIgnoreCase("Saudi Arabia") && utils.getHadithDateMonth(date).equals(HijriCalendarDateV3.getMonthName(9))) {
            // Only a value of exactly 90 is changed, so a custom value stays as it is, and later
            // Ramadan days find 120 and skip this step.
            if (prayers.getMethodParams()[4] == 90.0) {
                prayers.setIshaMinutes(120.0);
                isRamadanEnable = true;
            }
        } else if (city.equalsIgnoreCase("Saudi Arabia") && utils.getHadithDateMonth(date).equals(HijriCalendarDateV3.getMonthName(10)) && isRamadanEnable) {
            prayers.setIshaMinutes(90.0);
            isRamadanEnable = false;
        }

        // Entry 4 of this list is not copied into the schedule.
        ArrayList<String> prayerTimes = prayers.getPrayerTimes(date, lat, lng, prayers.getBaseTimeZone());

        return new str_monthly_schedule(
                city,
                df.format(date.getTime()),
                prayerTimes.get(0), //fajr
                prayerTimes.get(1), //shurouq
                prayerTimes.get(2), //dhuhr
                prayerTimes.get(3),  //asr
                prayerTimes.get(5), //maghrib
                prayerTimes.get(6)); //isha
    }

    public List<str_monthly_schedule> getMonthly(String city, Calendar date, float latitude, float longitude, Utils utils) {
        List<str_monthly_schedule> list = new ArrayList<>();
        int currentDay = date.get(date.DAY_OF_MONTH);
        // Rewinds to day 1: on the 17th this adds -16. The caller's Calendar is changed, and after
        // the loop it points to the 1st of the next month.
        date.add(date.DAY_OF_YEAR, -1 * currentDay + 1);

        int currentMonth = date.get(date.MONTH);
        while (currentMonth == date.get(date.MONTH)) {
            list.add(getDay(date, city, latitude, longitude, utils));
            date.add(date.DAY_OF_YEAR, 1);
        }

        return list;
    }

    public str_monthly_schedule getToday(String city, float latitude, float longitude, Utils utils) {
        return getDay(Calendar.getInstance(), city, latitude, longitude, utils);
    }

    public str_monthly_schedule getTomorrow(String city, float latitude, float longitude, Utils utils) {
        Calendar tom = Calendar.getInstance();
        tom.add(tom.DAY_OF_YEAR, 1);
        return getDay(tom, city, latitude, longitude, utils);
    }

    public void setAdjustHighLats(int method) {
        prayers.setAdjustHighLats(method);
    }

    public void setAsrJuristic(int juristic) {
        // 0 selects Shafii; any other value selects Hanafi.
        if (juristic == 0) {
            prayers.setAsrJuristic(prayers.Shafii); // Shafii (standard)
        } else {
            prayers.setAsrJuristic(prayers.Hanafi); // Hanafi
        }
    }

    public void setCalcMethod(double[] method) {
        // The array needs at least 11 entries: entries 0-4 are the method parameters and entries
        // 5-10 are minute offsets.
        prayers.setCustomParams(new double[]{method[0], method[1], method[2], method[3], method[4]});
        // Each offset is truncated to an int (2.7 becomes 2), and a 0 is inserted as the fifth of
        // the seven tune values.
        int[] offset = {(int) method[5], (int) method[6], (int) method[7], (int) method[8], 0, (int) method[9], (int) method[10]};
        prayers.tune(offset);
    }

    public void setSettingsSavingTime(int time) {
        prayers.setSettingsSavingTime(time);
    }
}
