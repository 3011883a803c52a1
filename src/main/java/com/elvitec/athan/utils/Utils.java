/*
 * Collects Android helpers that measure system bars and screen density, shift and format 24-hour
 * "H:M" time strings, turn a Gregorian date into a Hijri date string, choose prayer calculation
 * parameters, schedule alarms and tint images. Instance methods work through the Context given to
 * the constructor, and methods that read settings build a new Preference each call instead of
 * caching values. Times are shifted by per-prayer offsets in getOffset or by the pre-notification
 * lead in getPreNotificationTime, and time24to12 can render them in 12-hour form.
 * setSettingsCalculationMethod combines the database handler, Preference and distance to pick
 * parameters. setAlarm and cancelAlarm must be given the same id for a cancel to match a scheduled
 * broadcast.
 */
package com.elvitec.athan.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.j.g;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.elvitec.athan.R;
import com.elvitec.athan.receiver.TimeAlarm;
import com.elvitec.athan.struct.str_city;
import com.elvitec.athan.struct.str_country;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Utils {
    /**
     * Context behind every instance method for resources, preferences, the database, system
     * services and starting activities; the static helpers do not use it.
     */
    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * Reads the toolbar's private title TextView by reflection and returns null if the field is
     * absent or not readable. The field may also be unset before any title has been shown.
     */
    public TextView getActionBarTitleView(Toolbar toolbar) {
        TextView textView = null;

        try {
            // getDeclaredField only searches the class it is called on, so passing a Toolbar
            // subclass makes the lookup fail and the method return null.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            textView = (TextView) f.get(toolbar);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        return textView;
    }

    /**
     * Returns the framework navigation bar height in pixels for the given orientation. The result
     * is 0 when the device reports no navigation bar, when running below API 19, or when the
     * framework lacks the dimen.
     */
    public int getNavigationBarHeight(int orientation) {
        int result = 0;

        if (hasNavBar(context.getResources())) {
            if (Build.VERSION.SDK_INT < 19){
                return result;
            }

            String key;

            if (orientation == Configuration.ORIENTATION_PORTRAIT){
                key = "navigation_bar_height";
            } else {
                key = "navigation_bar_height_landscape";
            }

            Resources resources = context.getResources();
            // getIdentifier returns 0 when no such dimen exists, so the id > 0 check leaves result
            // at 0 rather than throwing Resources.NotFoundException.
            int id = resources.getIdentifier(key, "dimen", "android");

            if (id > 0) {
                result = resources.getDimensionPixelSize(id);
            }
        }

        return result;
    }

    /**
     * Same lookup as getNavigationBarHeight but without the API 19 cutoff, so older devices also
     * get the real height.
     */
    public int getNavigationBarHeightForAll(int orientation) {
        int result = 0;

        if (hasNavBar(context.getResources())) {
            String key;

            if (orientation == Configuration.ORIENTATION_PORTRAIT){
                key = "navigation_bar_height";
            } else {
                key = "navigation_bar_height_landscape";
            }

            Resources resources = context.getResources();
            int id = resources.getIdentifier(key, "dimen", "android");

            if (id > 0) {
                result = resources.getDimensionPixelSize(id);
            }
        }

        return result;
    }

    /**
     * Reads the framework boolean config_showNavigationBar and treats a missing resource as no
     * navigation bar. Both height methods return 0 whenever this is false.
     */
    public boolean hasNavBar (Resources resources)
    {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");

        if (id > 0) {
            return resources.getBoolean(id);
        } else {
            return false;
        }
    }

    public int getStatusBarHeight(Resources r) {
        if (Build.VERSION.SDK_INT < 19)
            return 0;

        int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            r.getDimensionPixelSize(resourceId);
        }

        // The looked-up height is not applied; callers always get 0
        return 0;
    }

    /**
     * Unlike getStatusBarHeight, this returns the looked-up framework height: the pixel size on
     * API 19 and above, otherwise 0, and also 0 when the dimen is missing.
     */
    public int getStatusBarHeightVideo(Resources r) {
        if (Build.VERSION.SDK_INT < 19)
            return 0;

        int statusBarHeight = 0;

        int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = r.getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    /**
     * Scales by the display density. For example, 16 dip on a screen with density 2.0 gives 32.0
     * pixels. The result is a float, so callers round or truncate it themselves.
     */
    public float dipToPixels(float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * The answer comes from the app's own bool resource, so it follows whichever qualified
     * resource folder Android selects for the current configuration.
     */
    public boolean isTablet() {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Returns -1 only when the lookup throws. A name that simply is not found yields 0, which is
     * getIdentifier's own not-found value.
     */
    public int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        int result = -1;

        try {
            result = context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * SRC_ATOP paints the colour only where the drawable already has pixels and keeps their alpha.
     * The same drawable instance is changed and returned, and null passes through untouched.
     */
    public Drawable setImageColor(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }

        return drawable;
    }

    /**
     * Builds a display name from Build.MANUFACTURER and Build.MODEL, leaving out the manufacturer
     * when the model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive, so a lower-case manufacturer and a capitalised model
        // prefix do not match and both parts appear.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word and leaves the other
     * characters as they are. For example, "x-ray unit" becomes "X-ray Unit". Null or empty input
     * is returned as given.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            // Non-letters do not clear the flag, so in "2nd gen" the flag survives the digit and
            // "n" is upper-cased, giving "2Nd Gen".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Uses the JVM default Locale, not the Context's configuration, so a per-context locale
     * override has no effect here.
     */
    public static boolean isRtl() {
        Locale systemLocale = Locale.getDefault();
        final int directionality = g.a(systemLocale);
        // 1 is the right-to-left layout direction
        return directionality == 1;
    }

    /**
     * Converts today's date, moved by the user's Hijri correction in days, to a Hijri string of
     * day, month name and year. It returns null when HijriCalendar.getHijriDate does not report 1.
     */
    public String getHadithDate() {
        Preference preference = new Preference(context);
        Calendar calendar = Calendar.getInstance();

        // The correction can move the date across month and year boundaries because Calendar.add
        // rolls the larger fields. For example, a correction of 1 on 31 December converts 1
        // January of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, preference.getSettingsHadithCorrection());
        String currentYear = calendar.get(Calendar.YEAR) + "";
        // Calendar.MONTH is zero-based, so 1 is added to give the 1–12 month the converter
        // receives.
        String currentMonth = (calendar.get(Calendar.MONTH) + 1) + "";
        String currentDay = calendar.get(Calendar.DAY_OF_MONTH) + "";

        if (currentYear.length() == 0 || currentMonth.length() == 0 || currentDay.length() == 0) {
            Log.e("arabicDate", "-8 error");
        }

        int Y = 0, M = 0, D = 0;
        try {
            Y = Integer.valueOf(currentYear);
            M = Integer.valueOf(currentMonth);
            D = Integer.valueOf(currentDay);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String date = null;
        // The converted parts are read from HijriCalendar's static getters right after a
        // successful getHijriDate, so the two calls must stay together with no other conversion
        // between them.
        if (HijriCalendar.getHijriDate(Y, M, D) == 1) {
            Y = HijriCalendar.getYear();
            M = HijriCalendar.getMonth();
            D = HijriCalendar.getDay();

            date = D + " " + HijriCalendar.getMonthS(context) + " " + Integer.valueOf(Y).toString();
        }

        return date;
    }

    /**
     * Returns only the Hijri day number for the given date, or null if conversion does not report
     * 1. dateCal is shifted in place by the correction, so the caller's Calendar is changed
     * afterwards.
     */
    public String getHadithDateDay(Calendar dateCal) {
        Preference preference = new Preference(context);

        dateCal.add(Calendar.DAY_OF_YEAR, preference.getSettingsHadithCorrection());
        String currentYear = dateCal.get(Calendar.YEAR) + "";
        String currentMonth = (dateCal.get(Calendar.MONTH) + 1) + "";
        String currentDay = dateCal.get(Calendar.DAY_OF_MONTH) + "";

        if (currentYear.length() == 0 || currentMonth.length() == 0 || currentDay.length() == 0) {
            Log.e("arabicDate", "-8 error");
        }

        int Y = 0, M = 0, D = 0;
        try {
            Y = Integer.valueOf(currentYear);
            M = Integer.valueOf(currentMonth);
            D = Integer.valueOf(currentDay);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String date = null;
        if (HijriCalendar.getHijriDate(Y, M, D) == 1) {
            Y = HijriCalendar.getYear();
            M = HijriCalendar.getMonth();
            D = HijriCalendar.getDay();

            date = "" + D;
        }

        return date;
    }

    public String getDaylightHour(Preference.prayer_type type, String time) {
        return time;
    }

    /**
     * Adds the user's minute offset for the given prayer type to an "H:M" time and returns
     * zero-padded "HH:MM". The offset is read fresh from Preference on each call.
     */
    public String getOffset(Preference.prayer_type type, String time) {
        Preference preference = new Preference(context);

        int H = Integer.parseInt(time.split(":")[0]), M = Integer.parseInt(time.split(":")[1]);
        int offset = 0;

        // There is no default branch, so a prayer type not listed here keeps an offset of 0 and
        // the time is only reformatted.
        switch (type) {
            case ID_FAJR:
                offset = preference.getSettingsPrayerFajr();
                break;
            case ID_SHURUK:
                offset = preference.getSettingsPrayerShuruk();
                break;
            case ID_DHUDHR:
                offset = preference.getSettingsPrayerDhuhr();
                break;
            case ID_MAGHRIB:
                offset = preference.getSettingsPrayerMaghrib();
                break;
            case ID_ISHA:
                offset = preference.getSettingsPrayerIsha();
                break;
            case ID_ASR:
                offset = preference.getSettingsPrayerAsr();
                break;
        }

        // Only one hour of carry is applied, so the arithmetic holds for offsets that move the
        // minutes by less than 60. For example, "05:50" with +15 gives M=65, so M=5 and H=6,
        // giving "06:05".
        M = M + offset;
        if (M < 0) {
            M = 60 + M;
            H -= 1;
        }

        if (M >= 60) {
            M = M - 60;
            H += 1;
        }

        // The hour wraps by reset instead of modulo. For example, "23:50" with +15 gives H=24, so
        // the result is "00:05". "00:10" with -15 gives H=-1, so the result is "23:55".
        if (H > 23) {
            H = 0;
        }

        if (H < 0) {
            H = 23;
        }

        return ((H < 10 ? "0" : "") + H) + ":" + ((M < 10 ? "0" : "") + M);
    }

    /**
     * Subtracts the pre-notification lead in minutes from an "H:M" time. For example, "05:10" with
     * a lead of 20 gives M=-10, so M=50 and H=4, giving "04:50". Midnight wraps to hour 23.
     */
    public String getPreNotificationTime(String time) {
        Preference preference = new Preference(context);

        int H = Integer.parseInt(time.split(":")[0]), M = Integer.parseInt(time.split(":")[1]);
        M = M - preference.getSettingsPreNotification();
        if (M < 0) {
            M = 60 + M;
            H -= 1;
        }
        if (M > 60) {
            M = M - 60;
            H += 1;
        }

        if (H > 23) {
            H = 0;
        }

        if (H < 0) {
            H = 23;
        }

        return ((H < 10 ? "0" : "") + H) + ":" + ((M < 10 ? "0" : "") + M);
    }

    /**
     * Returns true only when Play services reports SUCCESS. Otherwise it logs the code and, if
     * showDialog is set and a dialog exists, shows the library's resolution dialog on the given
     * Activity.
     */
    public boolean isPlayServicesConfigured(Activity context, boolean showDialog) {
        //check play services availability
        boolean ff = true;
        int hasService = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context.getApplicationContext());
        if (ConnectionResult.SUCCESS != hasService) {
            Log.d("STATUS", "Error connecting with Google Play services. Code: " + String.valueOf(hasService));
            if (showDialog) {
                // The error code is also used as the request code, so the Activity's result
                // callback receives the same number as the failure.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(hasService, context, hasService);
                if (dialog != null) {
                    dialog.show();
                }
            }
            ff = false;
        }
        return ff;
    }

    /**
     * Returns true only when the package has a launch intent and startActivity did not throw. A
     * missing package or any exception gives false.
     */
    public boolean openApp(String packageName) {
        boolean ff = false;
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i != null) {
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(i);
                ff = true;
            }
        } catch (Exception e) {
        }

        return ff;
    }

    /**
     * Returns an 11-value parameter array. Sources are taken in order: current city, then current
     * country, then any country from the database. A nearby city within 20 km can then replace
     * them, and a saved settings array, when present, replaces everything.
     */
    public double[] setSettingsCalculationMethod() {
        DatabasePrayersHandler dbHelper = DatabasePrayersHandler.newInstance(context);
        // Opens the shared database handler if it is not open yet, because every lookup below goes
        // through it.
        if (!dbHelper.isOpen()) {
            dbHelper.open();
        }

        int method;
        String target = "Other";
        float faAngle = 0.0f, mgAngle = 0.0f, isAngle = 0.0f;
        int isType = 0;
        int adjfa = 0, adjsun = 0, adjdhu = 0, adjas = 0, adjmg = 0, adjis = 0;

        str_city city = dbHelper.getCurrentCity();
        if (city != null) {
            target = city.getCalculation_method();
            method = city.getCalculation_method_id();
            faAngle = city.getFa();
            isAngle = city.getIs();
            isType = city.getIsType();
            adjfa = city.getManualAdjustmentFajr();
            adjsun = city.getManualAdjustmentSunrise();
            adjdhu = city.getManualAdjustmentDhuhr();
            adjas = city.getManualAdjustmentAsr();
            adjmg = city.getManualAdjustmentMaghrib();
            adjis = city.getManualAdjustmentIsha();

            Log.i("CalculationMethod", "city_current");
        } else {
            str_country country = dbHelper.getCurrentCountry();
            if (country != null) {
                target = country.getCalculation_method();
                method = country.getCalculation_method_id();
                faAngle = country.getFa();
                isAngle = country.getIs();
                isType = country.getIsType();
                adjfa = country.getManualAdjustmentFajr();
                adjsun = country.getManualAdjustmentSunrise();
                adjdhu = country.getManualAdjustmentDhuhr();
                adjas = country.getManualAdjustmentAsr();
                adjmg = country.getManualAdjustmentMaghrib();
                adjis = country.getManualAdjustmentIsha();

                Log.i("CalculationMethod", "country_current");
            } else {
                str_country country_any = dbHelper.getCountryAny();

                target = country_any.getCalculation_method();
                method = country_any.getCalculation_method_id();
                faAngle = country_any.getFa();
                isAngle = country_any.getIs();
                isType = country_any.getIsType();
                adjfa = country_any.getManualAdjustmentFajr();
                adjsun = country_any.getManualAdjustmentSunrise();
                adjdhu = country_any.getManualAdjustmentDhuhr();
                adjas = country_any.getManualAdjustmentAsr();
                adjmg = country_any.getManualAdjustmentMaghrib();
                adjis = country_any.getManualAdjustmentIsha();

                Log.i("CalculationMethod", "country_any");
            }
        }

        float latitude = 0.0f;
        float longitude = 0.0f;
        Preference preference = new Preference(context);
        if (preference.isAutoDetect()) {
            latitude = preference.getUserLat();
            longitude = preference.getUserLon();
        } else {
            latitude = preference.getUserManualLat();
            longitude = preference.getUserManualLon();
        }

        // The nearest-city search is skipped when either coordinate equals 0.001f, so the database
        // or country values are kept.
        if (latitude != 0.001f && longitude != 0.001f) {

            List<str_city> cities = dbHelper.getCity();

            double minimum = Double.MAX_VALUE;
            city = null;
            for (int i = 0; i < cities.size(); i++) {
                double dd = distance(latitude, longitude, cities.get(i).getLantitude(), cities.get(i).getLongitude(), 'K');

                // A city counts only when it is under 20 km away. Among those, the smallest
                // distance wins. With no city in range, city stays null and nothing is overridden.
                if (dd < 20 && dd < minimum) {
                    minimum = dd;
                    city = cities.get(i);
                }
            }

            // The nearby city overrides the earlier values only if it defines a Fajr or Isha
            // angle. A city with both angles at 0 is ignored.
            if (city != null && (city.getFa() != 0.0f || city.getIs() != 0.0f)) {
                target = city.getCalculation_method();
                method = city.getCalculation_method_id();
                faAngle = city.getFa();
                isAngle = city.getIs();
                isType = city.getIsType();
                adjfa = city.getManualAdjustmentFajr();
                adjsun = city.getManualAdjustmentSunrise();
                adjdhu = city.getManualAdjustmentDhuhr();
                adjas = city.getManualAdjustmentAsr();
                adjmg = city.getManualAdjustmentMaghrib();
                adjis = city.getManualAdjustmentIsha();

                Log.i("CalculationMethod", "GPS!");
            }
        }

        Log.i("CalculationMethod", "calMethod: " + target);
        Log.i("CalculationMethod", "country_any: " + method);

        // A saved calculation method takes precedence over everything computed above and is
        // returned as stored.
        if (preference.isSettingsCalculationMethod()) {
            double[] mCM = preference.getSettingsCalculationMethod();

            Log.i("CalculationMethod", "from settings: " + mCM[0] + " | " + mCM[3] + " | " + mCM[4] + " || " + mCM[5] + " | " + mCM[6] + " | " + mCM[7] + " | " + mCM[8] + " | " + mCM[9] + " | " + mCM[10]);

            return mCM;
        } else {
            Log.i("CalculationMethod", "faAngle: " + faAngle + ", isType: " + isType + ", is:" + isAngle);
            Log.i("CalculationMethod", "Ajustment fa:" + adjfa + ", sun: " + adjsun + ", dhuhr: " + adjdhu + ", asr: " + adjas + ", maghrib: " + adjmg + ", isha: " + adjis);

            // Layout: [0] Fajr angle, [1] and [2] always 0, [3] Isha type, [4] Isha angle, [5] to
            // [10] manual adjustments for Fajr, sunrise, Dhuhr, Asr, Maghrib and Isha.
            return new double[]{faAngle, 0.0f, 0.0f, isType, isAngle, adjfa, adjsun, adjdhu, adjas, adjmg, adjis};
        }
    }

    /**
     * Converts the hour of an "H:M" string to 12-hour form and passes the minute text through
     * unchanged. For example, "13:45" gives "01:45 pm", "00:05" gives "12:05 am" and "12:30" gives
     * "12:30 pm".
     */
    public String time24to12(String date, boolean showSeconds, boolean multiple) {
        int H = Integer.parseInt(date.split(":")[0]);
        boolean am = true;

        if (H > 12) {
            H -= 12;
            am = false;
        }

        if (H == 12) {
            am = false;
        }

        if (H == 0) {
            H = 12;
            am = true;
        }

        // The am/pm suffix is added only when showSeconds is true. It is placed on a new line when
        // multiple is true and after a space otherwise. Anything after a second colon in the input
        // is dropped.
        return ((H < 10 ? "0" : "") + H) + ":" + date.split(":")[1] + (showSeconds == false ? "" : ((multiple ? "\n" : " ") + (am == true ? "am" : "pm")));
    }

    /**
     * Draws the source into a new ARGB_8888 bitmap of the same size through a LightingColorFilter.
     * Each RGB channel is multiplied by toColor's channel, so white areas take toColor and black
     * stays near black. The source bitmap is not changed.
     */
    public Bitmap changeImageColor(Bitmap sourceImage, int toColor) {
        Bitmap resultImage = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        ColorFilter filter = new LightingColorFilter(toColor, 1);
        p.setColorFilter(filter);

        Canvas canvas = new Canvas(resultImage);
        canvas.drawBitmap(sourceImage, 0, 0, p);

        return resultImage;
    }

    /**
     * Schedules a one-shot RTC broadcast to TimeAlarm at the given wall-clock milliseconds,
     * carrying id_alarm as an extra. RTC does not wake a sleeping device.
     */
    public void setAlarm(long date, int id_alarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent timeAlarm = new Intent(context, TimeAlarm.class);
        timeAlarm.putExtra("id_alarm", id_alarm);
        // id_alarm is also the request code, so scheduling again with the same id replaces the
        // pending alarm, and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id_alarm, timeAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.set(AlarmManager.RTC, date, alarmIntent);
    }

    /**
     * Extras are ignored when PendingIntents are matched, so rebuilding the intent with the same
     * component and request code finds the alarm that setAlarm registered.
     */
    public void cancelAlarm(int id_alarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent timeAlarm = new Intent(context, TimeAlarm.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id_alarm, timeAlarm, 0);
        alarmManager.cancel(alarmIntent);
    }

    /**
     * Computes the great-circle distance with the spherical law of cosines. 'K' gives kilometres,
     * 'N' gives nautical miles, and any other unit gives statute miles.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // The central angle in degrees times 60 gives nautical miles, and the factor 1.1515 turns
        // that into statute miles before the unit conversion below.
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
