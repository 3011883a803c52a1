/*
 * Gathers helpers for the prayer-time screens. It does string arithmetic on "H:mm" times and
 * builds Hijri date strings shifted by the user's day correction. It schedules alarms as
 * AlarmManager broadcasts to TimeAlarm, reads screen metrics from the framework's own dimen and
 * bool resources, and tints bitmaps. The central path is setSettingsCalculationMethod: it takes
 * angles and per-prayer adjustments from a city, else a country, else any country. A database city
 * within 20 km of the user's location then overrides them, and either those values or the array
 * stored in Preference are returned. Instance methods that touch resources, preferences or system
 * services use the Context given to the constructor; the static methods need none.
 */
package com.elvitec.athan.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.elvitec.athan.R;
import com.elvitec.athan.db.DatabasePrayersHandler;
import com.elvitec.athan.db.DatabaseUserHandler;
import com.elvitec.athan.receiver.TimeAlarm;
import com.elvitec.athan.struct.str_calculation_method;
import com.elvitec.athan.struct.str_city;
import com.elvitec.athan.struct.str_country;
import com.elvitec.athan.struct.str_usr_city;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

    /**
     * Log tag, used only by getFileFromZip.
     */
    private static String TAG = "Utils";

    /**
     * Context set once by the constructor and read by the instance methods that need resources,
     * preferences, the package manager or system services.
     */
    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * Adds a fixed number of minutes per prayer type to an "H:mm" time: 20 for ID_FAJR, 5 for
     * ID_MAGHRIB, 10 for ID_ISHA, ID_DHUDHR and ID_ASR, and 0 for any other type. The input must
     * have a colon with integer parts on both sides, or parsing throws. Example: ID_FAJR at
     * "23:50" gives minute 70, which becomes minute 10 and hour 24, which wraps to "00:10".
     */
    public static String addTime(Preference.prayer_type id, String time) {
        int hour = Integer.parseInt(time.split(":")[0]);
        int minute = Integer.parseInt(time.split(":")[1]);
        int newMinute = 0;
        String hStr = "";
        String mStr = "";

        switch (id) {
            case ID_MAGHRIB:
                newMinute = 5;
                break;
            case ID_ISHA:
                newMinute = 10;
                break;
            case ID_DHUDHR:
                newMinute = 10;
                break;
            case ID_FAJR:
                newMinute = 20;
                break;
            case ID_ASR:
                newMinute = 10;
                break;
        }

        if (minute + newMinute < 0) {
            minute = 60 + (minute + newMinute);
            hour--;
        } else if (minute + newMinute >= 60) {
            minute = minute + newMinute - 60;
            hour++;
        } else {
            minute += newMinute;
        }

        // Wrapping by only one day is enough here, because the carry above moves the hour by at
        // most one.
        if (hour > 23) hour = 0;
        if (hour < 0) hour = 23;
        // Zero-pads both parts, so the output is always two-digit "HH:mm" even when the input was
        // "7:5".
        if (hour < 10) hStr += "0";
        if (minute < 10) mStr += "0";

        return hStr + hour + ":" + mStr + minute;
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word and copies every other
     * character unchanged, so "my phone" becomes "My Phone". Characters that are not letters
     * before a word's first letter do not use up the capital: "1abc" becomes "1Abc". Null and
     * empty strings are returned as they are.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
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

    /*:::  This function converts decimal degrees to radians             :::*/

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /*::  This function returns the distance between two points          :*/
    /*::  Units can be M=Miles, K=Kilometers, N=Nautical Miles           :*/

    public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        // Uses the spherical law of cosines: the central angle in degrees, times 60 nautical miles
        // per degree, times 1.1515 gives statute miles. Any unit character other than 'K' or 'N'
        // leaves the result in miles. Example: two points one degree of latitude apart on the same
        // meridian give 60 × 1.1515 = 69.09 miles, which is about 111.19 with 'K'.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    /**
     * The startsWith test is case-sensitive and keeps the maker from appearing twice. For example,
     * maker "acme" with model "acme X1" gives "Acme X1", and with model "X1" gives "Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Moves the zip stream to its first entry and returns it, so reading from the result yields
     * that entry's uncompressed bytes; later entries are never visited. For an archive with no
     * entries it returns null and leaves the passed stream open.
     */
    public static ZipInputStream getFileFromZip(InputStream zipFileStream) throws IOException {
        ZipInputStream zis = new ZipInputStream(zipFileStream);
        ZipEntry ze;
        if ((ze = zis.getNextEntry()) != null) {
            Log.w(TAG, "extracting file: '" + ze.getName() + "'...");
            return zis;
        }
        return null;
    }

    /**
     * Reads the default locale on every call, so a change to the default locale is picked up the
     * next time.
     */
    public static boolean isRtl() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Writes the bitmap as a PNG to path/fileName, replacing any existing file. PNG is lossless,
     * so the quality value 90 has no effect. The finally block closes the stream even if compress
     * throws. Any exception, such as a missing directory, is printed and the method returns false.
     */
    public static boolean saveBitmap(Bitmap finalBitmap, String path, String fileName) {
        File file = new File(path, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or less, then flushes and closes both streams, so
     * the caller must not reuse either one. Given the stream from getFileFromZip, this copies only
     * the first entry, because ZipInputStream reports the end of data at the end of each entry.
     */
    public static void writeExtractedFileToDisk(InputStream is, OutputStream os)
            throws IOException {
        int i;
        byte[] buffer = new byte[1024];
        while ((i = is.read(buffer)) > 0) {
            os.write(buffer, 0, i);
        }
        os.flush();
        os.close();
        is.close();
    }

    /**
     * Shifts an "H:mm" time by newMinute, which may be negative. Only one borrow or carry is
     * applied, so the sum of minute and shift must lie between -60 and 119. Example: "00:05" with
     * -10 gives -5, which borrows to minute 55 and hour -1, and wraps to "23:55".
     */
    public String addTime(String time, int newMinute) {
        int hour = Integer.parseInt(time.split(":")[0]);
        int minute = Integer.parseInt(time.split(":")[1]);
        String hStr = "";
        String mStr = "";

        if (minute + newMinute < 0) {
            minute = 60 + (minute + newMinute);
            hour--;
        } else if (minute + newMinute >= 60) {
            minute = minute + newMinute - 60;
            hour++;
        } else {
            minute += newMinute;
        }

        if (hour > 23) hour = 0;
        if (hour < 0) hour = 23;
        if (hour < 10) hStr += "0";
        if (minute < 10) mStr += "0";

        return hStr + hour + ":" + mStr + minute;
    }

    /**
     * Rebuilds the PendingIntent with the same component and the id as request code, as setAlarm
     * and setRepeatingAlarm do. Extras take no part in intent matching, so this matches and
     * cancels the alarm scheduled under that id.
     */
    public void cancelAlarm(int id) {
        Intent alarmIntent = new Intent(context, TimeAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, alarmIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * LightingColorFilter multiplies each RGB channel of the source by the matching channel of
     * color, and the add value 1 raises only blue by 1. A white icon therefore takes the given
     * color, black stays near black, and alpha is kept. The result is a new ARGB_8888 bitmap of
     * the same size; the source is not drawn on.
     */
    public Bitmap changeImageColor(Bitmap sourceBitmap, int color) {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return resultBitmap;
    }

    /**
     * Scales by the display density: 16 dip on a screen with density 2.0 gives 32 px.
     */
    public float dipToPixels(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Falls back in the same order as setSettingsCalculationMethod: the user's current city, then
     * its country, then the country returned by getCountryAny. It logs which of the three supplied
     * the id.
     */
    public int getCalculationMethodIdCurrent(DatabasePrayersHandler db, str_usr_city usr_city) {
        int id;
        str_city city = db.getCurrentCity(usr_city);
        if (city != null) {
            id = city.getCalculation_method_id();
            Log.i("CalculationMethod", "city_current");
        } else {
            str_country country = db.getCurrentCountry(usr_city);
            if (country != null) {
                id = country.getCalculation_method_id();
                Log.i("CalculationMethod", "country_current");
            } else {
                country = db.getCountryAny();
                id = country.getCalculation_method_id();
                Log.i("CalculationMethod", "country_any");
            }
        }
        return id;
    }

    public String getDaylightHour(Preference.prayer_type id, String time) {
        return time;
    }

    /**
     * The correction is added in days to the Gregorian calendar before conversion, so a correction
     * of -1 yields the Hijri date of yesterday.
     */
    public String getHadithDate() {
        Preference preference = new Preference(context);
        Calendar now = Calendar.getInstance();

        if (preference.isSettingsHadithCorrectionEnable()) {
            now.add(Calendar.DAY_OF_YEAR, preference.getSettingsHadithCorrection());
        }

        return HijriCalendarDateV3.getSimpleDate(now, 0);
    }

    /**
     * Copies only the instant of c into a new Calendar, so the correction never moves the caller's
     * object. The next two methods follow the same steps and differ only in which
     * HijriCalendarDateV3 formatter they call.
     */
    public String getHadithDateCalendar(Calendar c) {
        Preference preference = new Preference(context);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(c.getTimeInMillis());

        if (preference.isSettingsHadithCorrectionEnable()) {
            now.add(Calendar.DAY_OF_YEAR, preference.getSettingsHadithCorrection());
        }

        return HijriCalendarDateV3.getSimpleDateDayMonth(now, 0);
    }

    public String getHadithDateDay(Calendar c) {
        Preference preference = new Preference(context);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(c.getTimeInMillis());

        if (preference.isSettingsHadithCorrectionEnable()) {
            now.add(Calendar.DAY_OF_YEAR, preference.getSettingsHadithCorrection());
        }

        return HijriCalendarDateV3.getSimpleDateDay(now, 0);
    }

    public String getHadithDateMonth(Calendar c) {
        Preference preference = new Preference(context);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(c.getTimeInMillis());

        if (preference.isSettingsHadithCorrectionEnable()) {
            now.add(Calendar.DAY_OF_YEAR, preference.getSettingsHadithCorrection());
        }

        return HijriCalendarDateV3.getSimpleDateMonth(now, 0);
    }

    public int getNavigationBarHeight(int orientation) {
        // if device does not contain nav bar, return 0
        if (!hasNavBar()) {
            return 0;
        }
        // below API 19, report 0 height
        if (Build.VERSION.SDK_INT < 19) {
            return 0;
        }

        // Reads the height from the framework's own dimen by name. orientation 1
        // (Configuration.ORIENTATION_PORTRAIT) selects the portrait key and any other value the
        // landscape key. The method returns 0 when the framework defines no such dimen.
        Resources r = context.getResources();
        String height_name = orientation == 1 ? "navigation_bar_height" : "navigation_bar_height_landscape";
        int id = r.getIdentifier(height_name, "dimen", "android");
        if (id > 0) {
            return r.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Applies the user's offset for this prayer from Preference, which may have any size or sign.
     * The loops move whole hours in either direction. Example: "00:20" with offset -90 gives
     * minute -70, then -10 with hour -1, then 50 with hour -2, and hour -2 wraps to 22, giving
     * "22:50".
     */
    public String getOffset(Preference.prayer_type id, String time) {
        Preference preference = new Preference(context);
        int hour = Integer.parseInt(time.split(":")[0]);
        int minute = Integer.parseInt(time.split(":")[1]);
        String hStr = "";
        String mStr = "";

        int newMinute = preference.getOffsetPrayer(id);

        minute += newMinute;
        while (minute < 0) {
            minute += 60;
            hour--;
        }
        while (minute >= 60) {
            minute -= 60;
            hour++;
        }

        // Java's % keeps the sign of the dividend, so 24 is added before the second modulo: -2 %
        // 24 is -2, and (-2 + 24) % 24 is 22. This wraps the hour across any number of days.
        hour = ((hour % 24) + 24) % 24;
        if (hour < 10) hStr += "0";
        if (minute < 10) mStr += "0";

        return hStr + hour + ":" + mStr + minute;
    }

    /**
     * Subtracts the user's pre-notification lead time in minutes with a single borrow and wraps
     * hour -1 to 23. Example: "00:10" with 15 gives -5, which borrows to minute 55 and hour -1,
     * giving "23:55".
     */
    public String getPreNotificationTime(String date) {
        Preference preference = new Preference(context);

        int hour = Integer.parseInt(date.split(":")[0]);
        int minute = Integer.parseInt(date.split(":")[1]);
        int newMinute = preference.getSettingsPreNotification();
        String hStr = "";
        String mStr = "";

        if (minute - newMinute < 0) {
            minute = 60 + (minute - newMinute);
            hour--;
        } else if (minute - newMinute > 60) {
            minute = (minute - newMinute) - 60;
            hour++;
        } else {
            minute -= newMinute;
        }

        if (hour > 23) hour = 0;
        if (hour < 0) hour = 23;
        if (hour < 10) hStr += "0";
        if (minute < 10) mStr += "0";

        return hStr + hour + ":" + mStr + minute;
    }

    /**
     * getIdentifier itself returns 0 when nothing matches; -1 comes back only when the lookup
     * throws.
     */
    public int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            return context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Height in pixels from the framework's status_bar_height dimen. Returns 0 below API 19 or
     * when that dimen is not defined.
     */
    public int getStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= 19) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * The same lookup as getStatusBarHeight, made against a Resources object the caller passes in
     * instead of this context's.
     */
    public int getStatusBarHeightVideo(Resources resources) {
        if (Build.VERSION.SDK_INT >= 19) {
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * Reads the framework's config_showNavigationBar flag and returns false when the framework
     * does not define it.
     */
    public boolean hasNavBar() {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return context.getResources().getBoolean(id);
        } else {
            return false;
        }
    }

    /**
     * Walks every installed application and looks for an exact, case-sensitive match of the
     * package name.
     */
    public boolean isPackageExisted(String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) return true;
        }
        return false;
    }

    public boolean isTablet() {
        // The app's own bool resource, so the answer depends on which resource configuration the
        // system selects for the device.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Launches the package's launcher activity. Returns false when the package has no launch
     * intent or when starting the activity throws.
     */
    public boolean openApp(String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            if (intent == null) return false;

            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One-shot RTC_WAKEUP alarm at a wall-clock time in milliseconds, delivered as a broadcast to
     * TimeAlarm with the id as an extra. The id is also the request code, so a second call with
     * the same id replaces the first alarm, and FLAG_UPDATE_CURRENT refreshes its extra. From API
     * 23, setAndAllowWhileIdle lets the alarm fire while the device is idle.
     */
    public void setAlarm(long time, int id) {
        Intent alarmIntent = new Intent(context, TimeAlarm.class);
        alarmIntent.putExtra(TimeAlarm.ID_ALARM, id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT < 23) {
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    public void setRepeatingAlarm(Context context, int alarmType, String time, int id) {
        // repeat once a day (86400000 ms)
        setRepeatingAlarm(context, alarmType, time, 86400000, id);
    }

    /**
     * Uses the context argument, not the field, both for the broadcast intent and for
     * AlarmManager. The id doubles as request code exactly as in setAlarm, so cancelAlarm(id)
     * matches this alarm too.
     */
    public void setRepeatingAlarm(Context context, int alarmType, String time, int intervalMillis, int id) {
        Intent intent = new Intent(context, TimeAlarm.class);
        intent.putExtra(TimeAlarm.ID_ALARM, id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        String[] t = time.split(":");

        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(t[0]));
        calendar.set(Calendar.MINUTE, Integer.valueOf(t[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Example: called at 14:00 with "05:30", today's 05:30 has passed, so the first trigger
        // moves to 05:30 tomorrow, with repeats at fixed intervals from there. A time equal to the
        // current millisecond is not moved.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setRepeating(alarmType, calendar.getTimeInMillis(), intervalMillis, pendingIntent);
        }
    }

    /**
     * Returns an 11-element array: index 0 holds fa, indices 1 and 2 hold the constants 1 and 0,
     * index 3 holds is_type, index 4 holds is, and indices 5 to 10 hold the minute adjustments for
     * Fajr, sunrise, Dhuhr, Asr, Maghrib and Isha. Values come from city, else from country, else
     * from db.getCountryAny(). When a location is known, a nearby database city may replace them.
     */
    public double[] setSettingsCalculationMethod(str_city city, str_country country, str_usr_city user_city, boolean ignore_settings, DatabasePrayersHandler db) {
        String cal_name = "";
        int country_any = 0;
        float fa = 0;
        float is = 0;
        int is_type = 0;

        int manualAdjustmentFajr = 0;
        int manualAdjustmentSunrise = 0;
        int manualAdjustmentDhuhr = 0;
        int manualAdjustmentAsr = 0;
        int manualAdjustmentMaghrib = 0;
        int manualAdjustmentIsha = 0;

        if (city != null) {
            cal_name = city.getCalculation_method();
            country_any = city.getCalculation_method_id();
            fa = city.getFa();
            is = city.getIs();
            is_type = city.getIsType();

            manualAdjustmentFajr = city.getManualAdjustmentFajr();
            manualAdjustmentSunrise = city.getManualAdjustmentSunrise();
            manualAdjustmentDhuhr = city.getManualAdjustmentDhuhr();
            manualAdjustmentAsr = city.getManualAdjustmentAsr();
            manualAdjustmentMaghrib = city.getManualAdjustmentMaghrib();
            manualAdjustmentIsha = city.getManualAdjustmentIsha();
            Log.i("CalculationMethod", "city_current");
        } else {
            if (country != null) {
                cal_name = country.getCalculation_method();
                country_any = country.getCalculation_method_id();
                fa = country.getFa();
                is = country.getIs();
                is_type = country.getIsType();

                manualAdjustmentFajr = country.getManualAdjustmentFajr();
                manualAdjustmentSunrise = country.getManualAdjustmentSunrise();
                manualAdjustmentDhuhr = country.getManualAdjustmentDhuhr();
                manualAdjustmentAsr = country.getManualAdjustmentAsr();
                manualAdjustmentMaghrib = country.getManualAdjustmentMaghrib();
                manualAdjustmentIsha = country.getManualAdjustmentIsha();
                Log.i("CalculationMethod", "country_current");
            } else {
                country = db.getCountryAny();
                cal_name = country.getCalculation_method();
                country_any = country.getCalculation_method_id();
                fa = country.getFa();
                is = country.getIs();
                is_type = country.getIsType();

                manualAdjustmentFajr = country.getManualAdjustmentFajr();
                manualAdjustmentSunrise = country.getManualAdjustmentSunrise();
                manualAdjustmentDhuhr = country.getManualAdjustmentDhuhr();
                manualAdjustmentAsr = country.getManualAdjustmentAsr();
                manualAdjustmentMaghrib = country.getManualAdjustmentMaghrib();
                manualAdjustmentIsha = country.getManualAdjustmentIsha();
                Log.i("CalculationMethod", "country_any");
            }
        }

        Preference preference = new Preference(context);
        float lat;
        float lon;

        // In auto-detect mode the stored detected LatLng is used; otherwise the coordinates come
        // from user_city, which must then be non-null.
        if (preference.isAutoDetect()) {
            LatLng latLng = preference.getUserLatLng();
            lat = (float) latLng.latitude;
            lon = (float) latLng.longitude;
        } else {
            lat = user_city.getLat();
            lon = user_city.getLon();
        }

        // If location found
        if (lat != Preference.pref_lat_lon_null && lon != Preference.pref_lat_lon_null) {
            // city is reset, so the city passed in no longer counts. Only database cities closer
            // than 20 km qualify, the nearest one wins, and with equal distances the one found
            // first is kept.
            double distance;
            double minimumDistance = Double.MAX_VALUE;
            city = null;

            List<str_city> cities = db.getCity();
            for (int i = 0; i < cities.size(); i++) {
                // Cities of country 36 are skipped
                if (cities.get(i).getCountryId() != 36) {
                    distance = Utils.distance(lat, lon, cities.get(i).getLantitude(), cities.get(i).getLongitude(), 'K');
                    if (distance < 20 && distance < minimumDistance) {
                        minimumDistance = distance;
                        city = cities.get(i);
                    }
                }
            }

            // If nearest city found.
            if (city != null && (city.getFa() != 0 || city.getIs() != 0)) {
                // A nearby city replaces the values only when its fa or its is is nonzero. A match
                // with both values at zero leaves the city or country values in place.
                cal_name = city.getCalculation_method();
                country_any = city.getCalculation_method_id();

                fa = city.getFa();
                is = city.getIs();
                is_type = city.getIsType();

                manualAdjustmentFajr = city.getManualAdjustmentFajr();
                manualAdjustmentSunrise = city.getManualAdjustmentSunrise();
                manualAdjustmentDhuhr = city.getManualAdjustmentDhuhr();
                manualAdjustmentAsr = city.getManualAdjustmentAsr();
                manualAdjustmentMaghrib = city.getManualAdjustmentMaghrib();
                manualAdjustmentIsha = city.getManualAdjustmentIsha();

                Log.i("CalculationMethod", "GPS!");
            }
        }

        // The database-derived values are returned when the caller asks to ignore settings or when
        // the user has not enabled a custom calculation method.
        if (ignore_settings || !preference.isSettingsCalculationMethod()) {

            Log.i("CalculationMethod", "calMethod: " + cal_name);
            Log.i("CalculationMethod", "country_any: " + country_any);
            Log.i("CalculationMethod", "faAngle: " + fa + ", isType: " + is_type + ", is:" + is);
            Log.i("CalculationMethod", "Ajustment " + "fa:" + manualAdjustmentFajr + ", sun: " + manualAdjustmentSunrise + ", dhuhr: " + manualAdjustmentDhuhr + ", asr: " + +manualAdjustmentAsr + ", maghrib: " + manualAdjustmentMaghrib + ", isha: " + manualAdjustmentIsha);

            return new double[]{fa, 1, 0 ,is_type, is, manualAdjustmentFajr, manualAdjustmentSunrise, manualAdjustmentDhuhr, manualAdjustmentAsr, manualAdjustmentMaghrib, manualAdjustmentIsha};

        } else {

            double[] calculation_method =  preference.getSettingsCalculationMethod();
            // calMethod feeds only the log lines; the array returned is the one stored in
            // Preference. The log line reads indices 5 to 10, so that array needs at least 11
            // elements.
            str_calculation_method calMethod = db.getCalculationMethodById(preference.getSettingsCalculationMethodId());
            Log.i("CalculationMethod", "From preferences");
            Log.i("CalculationMethod", "calMethod: " + calMethod.getName());
            Log.i("CalculationMethod", "country_any: " + calMethod.getId());
            Log.i("CalculationMethod", "faAngle: " + calMethod.getFa() + ", isType: " + calMethod.getIsType() + ", is:" + calMethod.getIs());
            Log.i("CalculationMethod", "Ajustment " + "fa:" + calculation_method[5] + ", sun: " + calculation_method[6] + ", dhuhr: " + calculation_method[7] + ", asr: " + +calculation_method[8] + ", maghrib: " + calculation_method[9] + ", isha: " + calculation_method[10]);

            return calculation_method;
        }
    }

    public double[] setSettingsCalculationMethodCurrent(str_usr_city usr_city, DatabasePrayersHandler db) {
        // Looks up the user's current city and country and lets the preference settings override
        // them, because ignore_settings is passed as false.
        return setSettingsCalculationMethod(db.getCurrentCity(usr_city), db.getCurrentCountry(usr_city), usr_city, false, db);
    }

    /**
     * Converts "HH:mm" to 12-hour form and keeps the minute text exactly as given. Hour 0 becomes
     * 12 am, 12 stays 12 pm, and 13 to 23 lose 12 and are pm. Example: "13:05" gives "01:05 pm",
     * or "01:05" and "pm" on two lines when new_line is set. With am_pm false the suffix is
     * dropped.
     */
    public String time24to12(String time, boolean am_pm, boolean new_line) {
        String am_pm_type;
        int hour_new = Integer.parseInt(time.split(":")[0]);
        if (hour_new > 12) {
            hour_new = hour_new - 12;
            am_pm_type = "pm";
        } else {
            am_pm_type = "am";
        }
        if (hour_new == 12) {
            am_pm_type = "pm";
        }
        String hour_str = "";
        if (hour_new == 0) {
            hour_str = hour_str + "12";
        } else {
            if (hour_new < 10) hour_str = hour_str + "0";
            hour_str = hour_str + hour_new;
        }
        return hour_str + ":" + time.split(":")[1] + (am_pm ? ((new_line ? "\n" : " ") + am_pm_type) : "");
    }

    public TextView getActionBarTitleView(Toolbar toolbar) {
        TextView textView = null;

        try {
            // Reads the support Toolbar's private mTitleTextView field by reflection.
            // getDeclaredField looks only at the runtime class, so a Toolbar subclass, a missing
            // field or a denied access all leave the result null.
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            textView = (TextView) f.get(toolbar);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        return textView;
    }

    /**
     * Like getNavigationBarHeight, but with no API 19 cutoff, and the orientation is compared with
     * the Configuration.ORIENTATION_PORTRAIT constant. Returns 0 when there is no navigation bar
     * or no matching dimen.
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
     * The same flag lookup as hasNavBar(), made against a Resources object the caller supplies.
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
     * SRC_ATOP paints the color over the drawable's visible pixels and keeps their alpha, so the
     * shape turns a flat color. The drawable passed in is changed and returned; null is returned
     * unchanged.
     */
    public Drawable setImageColor(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        }

        return drawable;
    }

    /**
     * True only when Play services report SUCCESS. Otherwise the method logs the status code and,
     * if showDialog is set, shows the library's error dialog for that code, with the code also
     * serving as the request code. The Activity parameter hides the context field inside this
     * method.
     */
    public boolean isPlayServicesConfigured(Activity context, boolean showDialog) {
        //check play services availability
        boolean ff = true;
        int hasService = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context.getApplicationContext());
        if (ConnectionResult.SUCCESS != hasService) {
            Log.d("STATUS", "Error connecting with Google Play services. Code: " + String.valueOf(hasService));
            if (showDialog) {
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
     * The calculation parameters for the current city of the user database, as
     * setSettingsCalculationMethodCurrent gives them.
     */
    public double[] setSettingsCalculationMethod() {
        // Opens each database handler only when it is not already open and closes neither of them
        // afterwards.
        DatabasePrayersHandler db = DatabasePrayersHandler.newInstance(context);
        if (!db.isOpen()) {
            db.open();
        }
        DatabaseUserHandler dbUser = DatabaseUserHandler.newInstance(context);
        if (!dbUser.isOpen()) {
            dbUser.open();
        }
        return setSettingsCalculationMethodCurrent(dbUser.getCurrentCity(), db);
    }
}
