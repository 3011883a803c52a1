package com.elvitec.athan.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Prayer times from the sun's position, by the public-domain method of PrayTimes.org: the sun's
 * declination and the equation of time are taken from the Julian date, Dhuhr is solar noon,
 * sunrise and sunset are at 0.833° below the horizon, Fajr and Isha at a chosen angle below it,
 * and Asr when a shadow is its object's length (Shafii) or twice it (Hanafi) plus the noon shadow.
 * <p/>
 * Results are seven "HH:mm" strings: fajr, sunrise, dhuhr, asr, sunset, maghrib, isha.
 */
public class PrayTime {

    // Time format (only the 24-hour "HH:mm" form is used)
    public static final int Time24 = 0;

    // Asr juristic methods
    public static final int Shafii = 0; // shadow factor 1
    public static final int Hanafi = 1; // shadow factor 2

    // Adjustments for higher latitudes (values taken by setAdjustHighLats)
    private static final int None = 0;       // no adjustment
    private static final int MidNight = 1;   // middle of the night
    private static final int OneSeventh = 2; // 1/7th of the night
    public static final int AngleBased = 3;  // angle/60th of the night

    // Shown for a time the sun never reaches on that day
    private static final String InvalidTime = "-----";

    // Indexes of the times
    private static final int FAJR = 0;
    private static final int SUNRISE = 1;
    private static final int DHUHR = 2;
    private static final int ASR = 3;
    private static final int SUNSET = 4;
    private static final int MAGHRIB = 5;
    private static final int ISHA = 6;

    private int timeFormat;
    private int asrJuristic;
    private int adjustHighLats;
    // Hours added to the time zone on top of daylight saving time (-1, 0 or +1)
    private int settingsSavingTime;
    // {fajr angle, maghrib selector (0 = angle, 1 = minutes after sunset), maghrib value,
    //  isha selector (0 = angle, 1 = minutes after maghrib), isha value}
    private double[] methodParams;
    // Minutes added to each of the seven times
    private int[] offsets;

    public PrayTime() {
        timeFormat = Time24;
        asrJuristic = Shafii;
        adjustHighLats = MidNight;
        settingsSavingTime = 0;
        methodParams = new double[]{18, 1, 0, 0, 17}; // Muslim World League until set
        offsets = new int[7];
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    public void setSettingsSavingTime(int hours) {
        this.settingsSavingTime = hours;
    }

    public void setCustomParams(double[] params) {
        methodParams = new double[]{params[0], params[1], params[2], params[3], params[4]};
    }

    public double[] getMethodParams() {
        return methodParams;
    }

    /**
     * Isha a fixed number of minutes after Maghrib.
     */
    public void setIshaMinutes(double minutes) {
        methodParams[3] = 1;
        methodParams[4] = minutes;
    }

    public void tune(int[] offsetTimes) {
        offsets = new int[7];
        System.arraycopy(offsetTimes, 0, offsets, 0, 7);
    }

    /**
     * The device's standard time zone in hours, without daylight saving time.
     */
    public double getBaseTimeZone() {
        return TimeZone.getDefault().getRawOffset() / 3600000.0;
    }

    /**
     * Times for the civil day of date at latitude/longitude. timeZone is the standard offset in
     * hours (as from getBaseTimeZone); the daylight saving time in force on that day in date's
     * own time zone is added to it, and then the user's saving-time hours.
     */
    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double timeZone) {
        TimeZone zone = date.getTimeZone();
        double dst = (zone.getOffset(date.getTimeInMillis()) - zone.getRawOffset()) / 3600000.0;
        double zoneHours = timeZone + dst + settingsSavingTime;

        double jd = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        double[] times = computeTimes(jd, latitude, longitude, zoneHours);

        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < times.length; i++) {
            result.add(formatTime(times[i] + offsets[i] / 60.0));
        }
        return result;
    }

    private double[] computeTimes(double jd, double lat, double lng, double zoneHours) {
        // First guesses in local solar hours, refined three times with the sun's position at the
        // time found.
        double[] t = {5, 6, 12, 13, 18, 18, 18};
        for (int i = 0; i < t.length; i++) {
            t[i] += zoneHours - lng / 15.0;
        }

        double asrFactor = asrJuristic == Hanafi ? 2 : 1;
        for (int iteration = 0; iteration < 3; iteration++) {
            t[FAJR] = sunAltitudeTime(jd, t[FAJR], -methodParams[0], lat, lng, zoneHours, false);
            t[SUNRISE] = sunAltitudeTime(jd, t[SUNRISE], -0.833, lat, lng, zoneHours, false);
            t[DHUHR] = midDay(jd, t[DHUHR], lng, zoneHours);
            t[ASR] = asrTime(jd, t[ASR], asrFactor, lat, lng, zoneHours);
            t[SUNSET] = sunAltitudeTime(jd, t[SUNSET], -0.833, lat, lng, zoneHours, true);
            if (methodParams[1] == 0) {
                t[MAGHRIB] = sunAltitudeTime(jd, t[MAGHRIB], -methodParams[2], lat, lng, zoneHours, true);
            }
            if (methodParams[3] == 0) {
                t[ISHA] = sunAltitudeTime(jd, t[ISHA], -methodParams[4], lat, lng, zoneHours, true);
            }
            // A time the sun never reaches keeps its guess for the next round; it ends as NaN.
            for (int i = 0; i < t.length; i++) {
                if (Double.isNaN(t[i]) && iteration < 2) {
                    t[i] = 12 + zoneHours - lng / 15.0;
                }
            }
        }

        if (methodParams[1] != 0) {
            t[MAGHRIB] = t[SUNSET] + methodParams[2] / 60.0;
        }
        if (methodParams[3] != 0) {
            t[ISHA] = t[MAGHRIB] + methodParams[4] / 60.0;
        }

        if (adjustHighLats != None) {
            adjustHighLatTimes(t);
        }
        return t;
    }

    /**
     * Where the night is short (or Fajr/Isha never come), Fajr is put no earlier than a portion
     * of the night before sunrise, and angle-based Maghrib/Isha no later than a portion after
     * sunset.
     */
    private void adjustHighLatTimes(double[] t) {
        double night = fixHour(t[SUNRISE] - t[SUNSET]);

        double fajrPortion = nightPortion(methodParams[0]) * night;
        if (Double.isNaN(t[FAJR]) || fixHour(t[SUNRISE] - t[FAJR]) > fajrPortion) {
            t[FAJR] = t[SUNRISE] - fajrPortion;
        }

        if (methodParams[3] == 0) {
            double ishaPortion = nightPortion(methodParams[4]) * night;
            if (Double.isNaN(t[ISHA]) || fixHour(t[ISHA] - t[SUNSET]) > ishaPortion) {
                t[ISHA] = t[SUNSET] + ishaPortion;
            }
        }

        if (methodParams[1] == 0) {
            double maghribPortion = nightPortion(methodParams[2]) * night;
            if (Double.isNaN(t[MAGHRIB]) || fixHour(t[MAGHRIB] - t[SUNSET]) > maghribPortion) {
                t[MAGHRIB] = t[SUNSET] + maghribPortion;
            }
        }
    }

    private double nightPortion(double angle) {
        switch (adjustHighLats) {
            case AngleBased:
                return angle / 60.0;
            case OneSeventh:
                return 1.0 / 7.0;
            default: // MidNight
                return 0.5;
        }
    }

    // ---------------------- Sun ----------------------

    /**
     * Julian date of 0h UT of the given Gregorian date.
     */
    private static double julianDate(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4.0);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /**
     * {declination in degrees, equation of time in hours} at Julian date jd (low-precision
     * solar coordinates, good to about a minute of time).
     */
    private static double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d); // mean anomaly
        double q = fixAngle(280.459 + 0.98564736 * d); // mean longitude
        double l = fixAngle(q + 1.915 * dSin(g) + 0.020 * dSin(2 * g)); // ecliptic longitude
        double e = 23.439 - 0.00000036 * d; // obliquity of the ecliptic

        double declination = dArcSin(dSin(e) * dSin(l));
        double rightAscension = fixHour(dArcTan2(dCos(e) * dSin(l), dCos(l)) / 15.0);
        double equation = q / 15.0 - rightAscension;
        if (equation > 12) equation -= 24;
        if (equation < -12) equation += 24;
        return new double[]{declination, equation};
    }

    /**
     * Julian date at clock time "hours" of the day that starts at jd (0h UT).
     */
    private static double jdAt(double jd, double hours, double zoneHours) {
        return jd + (hours - zoneHours) / 24.0;
    }

    private static double midDay(double jd, double hours, double lng, double zoneHours) {
        double equation = sunPosition(jdAt(jd, hours, zoneHours))[1];
        return 12 - equation - lng / 15.0 + zoneHours;
    }

    /**
     * Clock time at which the sun is at the given altitude, before noon (afternoon = false) or
     * after it; NaN when it never gets there that day.
     */
    private static double sunAltitudeTime(double jd, double hours, double altitude, double lat, double lng, double zoneHours, boolean afternoon) {
        double julian = jdAt(jd, hours, zoneHours);
        double declination = sunPosition(julian)[0];
        double noon = midDay(jd, hours, lng, zoneHours);
        double cosH = (dSin(altitude) - dSin(declination) * dSin(lat)) / (dCos(declination) * dCos(lat));
        if (cosH > 1 || cosH < -1) {
            return Double.NaN;
        }
        double hourAngle = dArcCos(cosH) / 15.0;
        return afternoon ? noon + hourAngle : noon - hourAngle;
    }

    /**
     * Asr: the shadow of an object is factor times its length plus its shadow at noon.
     */
    private static double asrTime(double jd, double hours, double factor, double lat, double lng, double zoneHours) {
        double declination = sunPosition(jdAt(jd, hours, zoneHours))[0];
        double altitude = dArcCot(factor + dTan(Math.abs(lat - declination)));
        return sunAltitudeTime(jd, hours, altitude, lat, lng, zoneHours, true);
    }

    // ---------------------- Format ----------------------

    private String formatTime(double time) {
        if (Double.isNaN(time)) {
            return InvalidTime;
        }
        time = fixHour(time + 0.5 / 60.0); // round to the nearest minute
        int hours = (int) Math.floor(time);
        int minutes = (int) Math.floor((time - hours) * 60.0);
        // Only the 24-hour form exists (timeFormat is Time24).
        return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes;
    }

    // ---------------------- Math in degrees ----------------------

    private static double fixAngle(double a) {
        a = a - 360.0 * Math.floor(a / 360.0);
        return a < 0 ? a + 360.0 : a;
    }

    private static double fixHour(double h) {
        h = h - 24.0 * Math.floor(h / 24.0);
        return h < 0 ? h + 24.0 : h;
    }

    private static double dSin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    private static double dCos(double d) {
        return Math.cos(Math.toRadians(d));
    }

    private static double dTan(double d) {
        return Math.tan(Math.toRadians(d));
    }

    private static double dArcSin(double x) {
        return Math.toDegrees(Math.asin(x));
    }

    private static double dArcCos(double x) {
        return Math.toDegrees(Math.acos(x));
    }

    private static double dArcTan2(double y, double x) {
        return Math.toDegrees(Math.atan2(y, x));
    }

    private static double dArcCot(double x) {
        return Math.toDegrees(Math.atan(1.0 / x));
    }
}
