/*
 * Gives read access to a SQLCipher database of countries, cities, calculation methods,
 * daylight-saving windows and per-day prayer timetables, and turns rows into str_country,
 * str_city, str_calculation_method and str_monthly_schedule objects. A shared instance comes from
 * newInstance, must be opened with open before any query, and close drops it so the next
 * newInstance builds a fresh one. The no-argument lookups take the location from Preference,
 * choosing the detected or the manually chosen country and city by the auto-detect flag. Timetable
 * lookups read stored HH:mm strings, then shift the hour by the daylight offset found for the
 * date's continent and year plus the user's saving-time setting.
 */
package com.elvitec.athan.utils;

import android.content.Context;
import android.util.Log;

import com.elvitec.athan.struct.str_calculation_method;
import com.elvitec.athan.struct.str_city;
import com.elvitec.athan.struct.str_country;
import com.elvitec.athan.struct.str_daylight_saving;
import com.elvitec.athan.struct.str_monthly_schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class DatabasePrayersHandler {

    /**
     * The shared instance handed out by newInstance. close() sets it back to null, so the next
     * newInstance call constructs a new handler with a new helper instead of reusing the closed
     * one.
     */
    private static DatabasePrayersHandler databaseHelper;
    private final String TAG = "DatabasePrayersHandler";
    /**
     * Used only to build Preference objects in the methods that resolve the user's location. It is
     * the context given to whichever call created the instance, because later newInstance calls do
     * not replace it.
     */
    private Context context;
    /**
     * Assigned only by open(). Every query method dereferences it directly, so calling any of them
     * before open() throws a NullPointerException rather than returning an empty result.
     */
    private SQLiteDatabase database;
    /**
     * Creates the database file in the constructor, returns the SQLCipher connection in open(),
     * and is closed by close().
     */
    private DatabasePrayersHelper dbHelper;

    /**
     * Builds the helper and asks it to create the database. Any exception from creation is printed
     * and swallowed, so construction still completes when the database could not be prepared, and
     * the failure only shows up later at open() or at the first query.
     */
    public DatabasePrayersHandler(Context context) {
        dbHelper = new DatabasePrayersHelper(context);
        this.context = context;
        Log.i(TAG, "Object created.");
        try {
            dbHelper.crateDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DatabasePrayersHandler newInstance(Context context) {
        // Loads the SQLCipher native libraries on every call, even when the instance already
        // exists; SQLCipher requires this before any SQLiteDatabase is opened, and it uses the
        // application context, not the caller's.
        SQLiteDatabase.loadLibs(context.getApplicationContext());
        // Lazy creation: only the first call after start-up or after close() builds the handler,
        // and the context passed to any later call is ignored while an instance exists.
        if (databaseHelper == null) {
            databaseHelper = new DatabasePrayersHandler(context);
        }
        return databaseHelper;
    }

    public boolean isOpen() {
        // False before open() has run, because the field is still null, and false once the
        // connection reports itself closed.
        return (this.database != null && this.database.isOpen());
    }

    public boolean isOpenWrite() {
        // True only when the connection exists, is open and accepts writes; a read-only connection
        // makes it false even though isOpen is true.
        return (this.database != null && this.database.isOpen() && !this.database.isReadOnly());
    }

    public void open() throws SQLException {
        // Must run after newInstance and before any query method. It replaces the connection field
        // with the one the helper returns for the given passphrase; failures while opening
        // propagate to the caller as SQLException.
        database = dbHelper.getWritableDatabase("DATABASE_PASSWORD_PLACEHOLDER");
    }

    public void close() {
        // Closes the helper and drops the shared instance. The connection field of this object is
        // not reset, so isOpen on an old reference afterwards depends on what the closed
        // connection reports, and any further query would go to that closed connection.
        dbHelper.close();
        databaseHelper = null;
    }

    /**
     * Writes the name of each table listed in sqlite_master to the log, one log line per row. Any
     * failure, including a null connection, is printed and not rethrown.
     */
    private void getAlltables() {
        Cursor cursor = null;
        try {
            String selectTablesQuery = "SELECT name FROM sqlite_master WHERE type='table'";
            cursor = database.rawQuery(selectTablesQuery, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Log.i("SQL lite tables:", cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Resolves the stored location and returns today's timetable for it, or null when both country
     * and city are empty. When only one of the two is empty the lookup still runs, and an empty
     * pattern in LIKE matches only an empty trimmed name, so the result is then normally null.
     */
    public str_monthly_schedule getTodayPrayersTime() {

        Preference pref = new Preference(context);
        String country;
        String city;
        // The auto-detect flag picks between the detected location and the one the user selected
        // by hand; the flag is read again for the city, so both names are taken from the same
        // source.
        if (pref.isAutoDetect()) {
            country = pref.getUserCountry();
        } else {
            country = pref.getUserManualCountry();
        }
        if (pref.isAutoDetect()) {
            city = pref.getUserCity();
        } else {
            city = pref.getUserManualCity();
        }
        Log.i("sql", " country: " + country + " city: " + city);

        // length() throws if a preference returns null, so this check relies on Preference
        // returning strings for both names.
        if (country.length() == 0 && city.length() == 0) {
            return null;
        } else {

            // Calendar.getInstance() gives the current moment in the default time zone;
            // getPrayerTimes clears its time of day during the daylight checks, which does not
            // matter here because the object is not kept.
            return getPrayerTimes(country, city, Calendar.getInstance());

        }


    }

    /**
     * Same as the no-argument form but for an explicit location. The empty-name check happens
     * inside getPrayerTimes, which returns null when both names are empty.
     */
    public str_monthly_schedule getTodayPrayersTime(String country, String city) {

        return getPrayerTimes(country, city, Calendar.getInstance());

    }

    /**
     * Loads every daylight_saving row for one continent and one year, in the order SQLite returns
     * them. An empty list means no windows apply, which leaves the computed offset at zero in
     * every caller.
     */
    private List<str_daylight_saving> getDaylightSaving(int continentId, int year) {

        List<str_daylight_saving> daylight_saving = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT *  FROM daylight_saving WHERE " +
                "continent_id = ? AND year = ? ", new String[]{String.valueOf(continentId), String.valueOf(year)});

        // moveToFirst returns false for an empty result, so the do-while body runs only when at
        // least one row exists; the cursor is closed on both branches.
        if (cursor.moveToFirst()) {

            do {

                // Column names are looked up on the SELECT * result, so they must match the
                // table's own column names exactly; getColumnIndex returns -1 for an unknown name
                // and the read then fails.
                int continent_id = cursor.getInt(cursor.getColumnIndex("continent_id"));
                String daylight_start = cursor.getString(cursor.getColumnIndex("daylight_start"));
                String daylight_start_ref = cursor.getString(cursor.getColumnIndex("daylight_start_ref"));
                String daylight_end = cursor.getString(cursor.getColumnIndex("daylight_end"));
                String daylight_end_ref = cursor.getString(cursor.getColumnIndex("daylight_end_ref"));
                int daylight_year = cursor.getInt(cursor.getColumnIndex("year"));

                daylight_saving.add(new str_daylight_saving(continent_id, daylight_start, daylight_start_ref, daylight_end
                        , daylight_end_ref, daylight_year));

            } while (cursor.moveToNext());

            cursor.close();

        } else cursor.close();

        return daylight_saving;

    }

    /**
     * Shifts one stored HH:mm time by the user's saving-time setting plus the daylight offset
     * computed for the date. Only the hour changes; the minute part is copied, and the date is
     * never touched, so a shift across midnight only wraps the hour.
     */
    private String addSummerTime(String time, int includeSummerTime, Preference pref) {

        // A NULL column read through getString arrives as null and is returned as "00:00" with no
        // shift applied.
        if (time == null) return "00:00";


        // Takes the text before the first colon as the hour; a value without a colon or with a
        // non-numeric hour throws NumberFormatException, which is not caught here or in the
        // callers.
        int hour = Integer.parseInt(time.split(":")[0]);
        // Example: "04:45" with a saving-time setting of 0 and an offset of 1 gives hour 5, which
        // becomes "05:45" below.
        hour += (pref.getSettingsSavingTime() + includeSummerTime);

        // One correction each way keeps the hour in 0 to 23 while the total shift stays within a
        // day. Example: "23:10" plus 2 gives 25, then 1, so "01:10"; "00:20" minus 1 gives -1,
        // then 23, so "23:20". An hour reaching 48 or more, or below -24, stays out of range.
        if (hour > 23) hour = hour - 24;
        if (hour < 0) hour = hour + 24;

        // Pads hours below 10 with a zero so results keep the two-digit hour shape, e.g. 7 becomes
        // "07". The minute part is the second colon-separated segment only, so "05:12:30" with no
        // shift comes out as "05:12".
        return (hour < 10 ? "0" : "") + hour + ":" + time.split(":")[1];

    }

    /**
     * Timetable for an arbitrary date at the stored location, resolved the same way as
     * getTodayPrayersTime. The passed calendar may have its time of day cleared by getPrayerTimes.
     */
    public str_monthly_schedule getPrayerTimes(Calendar calendar) {

        Preference pref = new Preference(context);
        String country;
        String city;
        if (pref.isAutoDetect()) {
            country = pref.getUserCountry();
        } else {
            country = pref.getUserManualCountry();
        }
        if (pref.isAutoDetect()) {
            city = pref.getUserCity();
        } else {
            city = pref.getUserManualCity();
        }
        Log.i("sql", " country: " + country + " city: " + city);

        // Returns null rather than querying when both resolved names are empty.
        if (country.length() == 0 && city.length() == 0) {
            return null;
        } else {
            return getPrayerTimes(country, city, calendar);
        }

    }

    /**
     * Reads the single stored timetable row for one location and date and applies the daylight
     * offset for that date. It returns null when no row matches. When at least one daylight window
     * exists for the year and its dates parse, the caller's calendar has its hour, minute, second
     * and millisecond set to zero on return.
     */
    public str_monthly_schedule getPrayerTimes(String country, String city, Calendar calendar) {

        Log.i("sql", " country: " + country + " city: " + city);

        // Only both names empty short-circuits to null; a null argument throws
        // NullPointerException at length().
        if (country.length() == 0 && city.length() == 0) return null;

        str_monthly_schedule prayers = null;

        // dateFormat produces the label stored in the result in the device language, e.g. "05 Mar"
        // in English. dayFormat and monthFormat are fixed to English, so the query parameters do
        // not change with the device language, e.g. "05" and "March".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH);

        // Matches trimmed country and city names with LIKE, so comparison is case-insensitive for
        // ASCII letters and any % or _ in a name acts as a wildcard. Month is passed as the full
        // English name and day as two digits. Only the first matching row is used below.
        Cursor cursor = database.rawQuery("SELECT *  FROM (prayer_times INNER JOIN city ON " +
                "prayer_times.city_id = city.id)  INNER JOIN country ON city.country_id = country.id WHERE" +
                " trim(country.name) LIKE ? AND trim(city.name) LIKE ? AND prayer_times.month = ? AND prayer_times.day = ? "
                , new String[]{country, city, monthFormat.format(calendar.getTime()), dayFormat.format(calendar.getTime())});

        // Logs the query text and the month and day parameters actually sent, which helps compare
        // them with the stored values when a lookup returns null.
        Log.i("sql", " query: SELECT *  FROM (prayer_times INNER JOIN city ON " +
                "prayer_times.city_id = city.id)  INNER JOIN country ON city.country_id = country.id WHERE" +
                " trim(country.name) LIKE ? AND trim(city.name) LIKE ? AND prayer_times.month = ? AND prayer_times.day = ? " +
                " month: " + monthFormat.format(calendar.getTime()) + " day: "
                + dayFormat.format(calendar.getTime()));

        Preference pref = new Preference(context);

        // With no matching row the timetable stays null and the method returns null after closing
        // the cursor.
        if (cursor.moveToFirst()) {

            String fajr = cursor.getString(cursor.getColumnIndex("fajr"));
            String shuruk = cursor.getString(cursor.getColumnIndex("shuruk"));
            String dhuhr = cursor.getString(cursor.getColumnIndex("dhuhr"));
            String asr = cursor.getString(cursor.getColumnIndex("asr"));
            String maghrib = cursor.getString(cursor.getColumnIndex("maghrib"));
            String isha = cursor.getString(cursor.getColumnIndex("isha"));

            String fajr_jamat = cursor.getString(cursor.getColumnIndex("fajr_jamat"));
            String dhuhr_jamat = cursor.getString(cursor.getColumnIndex("dhuhr_jamat"));
            String asr_jamat = cursor.getString(cursor.getColumnIndex("asr_jamat"));
            String magrib_jamat = cursor.getString(cursor.getColumnIndex("magrib_jamat"));
            String isha_jamat = cursor.getString(cursor.getColumnIndex("isha_jamat"));

            // The location's daylight shift in hours comes from the joined row's daylightSaving
            // column, and its continent id chooses which daylight_saving windows apply for the
            // calendar's year.
            int daylightSaving = cursor.getInt(cursor.getColumnIndex("daylightSaving"));
            int continentId = cursor.getInt(cursor.getColumnIndex("continent_id"));
            List<str_daylight_saving> daylight_savingList = getDaylightSaving(continentId, calendar.get(Calendar.YEAR));
            int currentYear = calendar.get(Calendar.YEAR);

            // Both formats parse dd/MM/yyyy. SimpleDateFormat is lenient by default, so
            // out-of-range parts roll over instead of failing, e.g. "32/01/2020" parses as 1
            // February 2020.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            SimpleDateFormat simpleDateFormatRef = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

            // The signed hour offset summed over every window of the year. Each entry can add its
            // shift once, through its start window, and subtract it once, through its end window.
            int setHourSavingTime = 0;

            for (int d = 0; d < daylight_savingList.size(); d++) {
                if (currentYear == daylight_savingList.get(d).getYear()) {
                    Date date;
                    Date date_ref;
                    Date dateEnd;
                    Date dateEndRev;

                    try {
                        Calendar calendarSavingStart = Calendar.getInstance();
                        Calendar calendarSavingStartRef = Calendar.getInstance();
                        Calendar calendarSavingEnd = Calendar.getInstance();
                        Calendar calendarSavingEndRef = Calendar.getInstance();

                        // A missing or malformed date string throws here. The catch below prints
                        // it, that entry then contributes nothing, and the loop goes on with the
                        // remaining entries.
                        date = simpleDateFormat.parse(daylight_savingList.get(d).getStart());
                        date_ref = simpleDateFormatRef.parse(daylight_savingList.get(d).getStart_ref());
                        dateEnd = simpleDateFormat.parse(daylight_savingList.get(d).getEnd());
                        dateEndRev = simpleDateFormatRef.parse(daylight_savingList.get(d).getEnd_ref());

                        calendarSavingStart.setTime(date);
                        calendarSavingStartRef.setTime(date_ref);
                        calendarSavingEnd.setTime(dateEnd);
                        calendarSavingEndRef.setTime(dateEndRev);

                        // Clears the time of day on the caller's calendar and on the four window
                        // dates, so the comparisons below are whole-day comparisons. The change to
                        // the caller's calendar stays after the method returns.
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.set(Calendar.SECOND, 0);

                        calendarSavingStart.set(Calendar.HOUR_OF_DAY, 0);
                        calendarSavingStart.set(Calendar.MINUTE, 0);
                        calendarSavingStart.set(Calendar.MILLISECOND, 0);
                        calendarSavingStart.set(Calendar.SECOND, 0);

                        calendarSavingStartRef.set(Calendar.HOUR_OF_DAY, 0);
                        calendarSavingStartRef.set(Calendar.MINUTE, 0);
                        calendarSavingStartRef.set(Calendar.MILLISECOND, 0);
                        calendarSavingStartRef.set(Calendar.SECOND, 0);

                        calendarSavingEnd.set(Calendar.HOUR_OF_DAY, 0);
                        calendarSavingEnd.set(Calendar.MINUTE, 0);
                        calendarSavingEnd.set(Calendar.MILLISECOND, 0);
                        calendarSavingEnd.set(Calendar.SECOND, 0);

                        calendarSavingEndRef.set(Calendar.HOUR_OF_DAY, 0);
                        calendarSavingEndRef.set(Calendar.MINUTE, 0);
                        calendarSavingEndRef.set(Calendar.MILLISECOND, 0);
                        calendarSavingEndRef.set(Calendar.SECOND, 0);

                        // Inside the start window, from the start date inclusive to start_ref
                        // exclusive, the shift may be added. Example: start 29/03/2020 and
                        // start_ref 25/10/2020 with a shift of 1 add 1 for 10/06/2020 but not for
                        // 25/10/2020.
                        if (calendar.getTimeInMillis() >= calendarSavingStart.getTimeInMillis()
                                && calendar.getTimeInMillis() < calendarSavingStartRef.getTimeInMillis()) {

                            // Skip the shift when this start period matches the end period of another entry
                            boolean noMach = true;
                            // Both indexes cover the whole list, including entry d itself, and the
                            // search stops at the first matching pair. The comparison is on the
                            // raw strings, not on parsed dates, so "1/3/2020" and "01/03/2020" do
                            // not match even though they parse to the same day.
                            for (int w = 0; (w < daylight_savingList.size()) && (noMach == true); w++) {
                                for (int a = 0; (a < daylight_savingList.size()) && (noMach == true); a++) {
                                    // The start must equal another entry's end_ref and the
                                    // start_ref another entry's end, ignoring case. When both hold
                                    // for any pair of entries, this entry's start window adds nothing.
                                    if (daylight_savingList.get(d).getStart()
                                            .equalsIgnoreCase(daylight_savingList.get(w).getEnd_ref())
                                            &&
                                            daylight_savingList.get(d).getStart_ref()
                                                    .equalsIgnoreCase(daylight_savingList.get(a).getEnd())) {
                                        noMach = false;
                                    }
                                }
                            }
                            // With no matching pair the location's shift is added to the total;
                            // with a match this entry's start window leaves the total unchanged.
                            if (noMach) {
                                setHourSavingTime += daylightSaving;
                            }

                        }
                        // Inside the end window, from end inclusive to end_ref exclusive, the
                        // shift is subtracted with no matching check. Example: end 25/10/2020 and
                        // end_ref 31/12/2020 with a shift of 1 subtract 1 for 01/11/2020 but not
                        // for 31/12/2020. If one entry's start and end windows both contain a
                        // date, the two cancel.
                        if (calendar.getTimeInMillis() >= calendarSavingEnd.getTimeInMillis()
                                && calendar.getTimeInMillis() < calendarSavingEndRef.getTimeInMillis()) {
                            setHourSavingTime -= daylightSaving;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // All eleven times receive the same total shift through addSummerTime, which also adds
            // the user's saving-time setting; the label comes from the calendar, not from the row.
            prayers = new str_monthly_schedule(dateFormat.format(calendar.getTime()),
                    addSummerTime(fajr, setHourSavingTime, pref), addSummerTime(shuruk, setHourSavingTime, pref),
                    addSummerTime(dhuhr, setHourSavingTime, pref), addSummerTime(asr, setHourSavingTime, pref),
                    addSummerTime(maghrib, setHourSavingTime, pref), addSummerTime(isha, setHourSavingTime, pref),
                    addSummerTime(fajr_jamat, setHourSavingTime, pref), addSummerTime(dhuhr_jamat, setHourSavingTime, pref),
                    addSummerTime(asr_jamat, setHourSavingTime, pref), addSummerTime(magrib_jamat, setHourSavingTime, pref),
                    addSummerTime(isha_jamat, setHourSavingTime, pref));

        }

        // Closed on both paths, because the return value is built before this point.
        cursor.close();

        return prayers;
    }

    /**
     * Monthly timetable for the stored location, resolved as in getTodayPrayersTime. When both
     * names are empty it returns an empty list, not null.
     */
    public List<str_monthly_schedule> getMonthlyPrayersTime() {

        Preference pref = new Preference(context);
        String country;
        String city;
        if (pref.isAutoDetect()) {
            country = pref.getUserCountry();
        } else {
            country = pref.getUserManualCountry();
        }
        if (pref.isAutoDetect()) {
            city = pref.getUserCity();
        } else {
            city = pref.getUserManualCity();
        }

        List<str_monthly_schedule> prayers = new ArrayList<>();

        if (country.length() == 0 && city.length() == 0) {
            return prayers;
        } else {
            return getMonthlyPrayersTime(country, city);
        }

    }

    /**
     * Builds the current month's timetable from day 1, topped up from the next month when fewer
     * than 30 days were found. Each row is labelled and daylight-adjusted by a calendar that
     * starts on day 1 and advances one day per row, not by the row's own day column, so the rows
     * are treated as consecutive days. An empty list comes back when both names are empty.
     */
    public List<str_monthly_schedule> getMonthlyPrayersTime(String country, String city) {

        List<str_monthly_schedule> prayers = new ArrayList<>();

        if (country.length() == 0 && city.length() == 0) return prayers;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.ENGLISH);

        Calendar calendar = Calendar.getInstance();
        // Starts on the first of the current month. The time of day stays at the current time
        // until the daylight loop clears it, and it is only cleared when the year has at least one
        // daylight entry whose dates parse.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // Unlike the single-day query this one compares the trimmed names with =, so under the
        // default collation matching is exact and case-sensitive. Day from "01" with ascending
        // order returns the month's rows starting at its first day.
        Cursor cursor = database.rawQuery("SELECT *  FROM (prayer_times INNER JOIN city ON " +
                "prayer_times.city_id = city.id)  INNER JOIN country ON city.country_id = country.id WHERE" +
                " trim(country.name) = ? AND trim(city.name) = ? AND prayer_times.month = ? AND prayer_times.day >= ? " +
                " ORDER BY prayer_times.day ASC"
                , new String[]{country, city, monthFormat.format(calendar.getTime()), dayFormat.format(calendar.getTime())});

        // On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast is
        // true and the loop below does not run.
        cursor.moveToFirst();

        Preference pref = new Preference(context);

        while (!cursor.isAfterLast()) {

            String fajr = cursor.getString(cursor.getColumnIndex("fajr"));
            String shuruk = cursor.getString(cursor.getColumnIndex("shuruk"));
            String dhuhr = cursor.getString(cursor.getColumnIndex("dhuhr"));
            String asr = cursor.getString(cursor.getColumnIndex("asr"));
            String maghrib = cursor.getString(cursor.getColumnIndex("maghrib"));
            String isha = cursor.getString(cursor.getColumnIndex("isha"));

            String fajr_jamat = cursor.getString(cursor.getColumnIndex("fajr_jamat"));
            String dhuhr_jamat = cursor.getString(cursor.getColumnIndex("dhuhr_jamat"));
            String asr_jamat = cursor.getString(cursor.getColumnIndex("asr_jamat"));
            String magrib_jamat = cursor.getString(cursor.getColumnIndex("magrib_jamat"));
            String isha_jamat = cursor.getString(cursor.getColumnIndex("isha_jamat"));

            // Read from the current row, so each day uses the daylight shift and continent stored
            // for the matched location.
            int daylightSaving = cursor.getInt(cursor.getColumnIndex("daylightSaving"));
            int continentId = cursor.getInt(cursor.getColumnIndex("continent_id"));
            // The daylight windows are queried again for each row using the calendar's current
            // year, so a list that runs into January is checked against the new year's windows.
            List<str_daylight_saving> daylight_savingList = getDaylightSaving(continentId, calendar.get(Calendar.YEAR));
            int currentYear = calendar.get(Calendar.YEAR);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            SimpleDateFormat simpleDateFormatRef = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

            int setHourSavingTime = 0;

            // Collects a trace of each add or subtract step with the stored fajr time; it is
            // logged once per day with the adjusted fajr appended.
            StringBuilder sub = new StringBuilder();

            for (int d = 0; d < daylight_savingList.size(); d++) {
                if (currentYear == daylight_savingList.get(d).getYear()) {
                    Date date;
                    Date date_ref;
                    Date dateEnd;
                    Date dateEndRev;

                    try {
                        Calendar calendarSavingStart = Calendar.getInstance();
                        Calendar calendarSavingStartRef = Calendar.getInstance();
                        Calendar calendarSavingEnd = Calendar.getInstance();
                        Calendar calendarSavingEndRef = Calendar.getInstance();

                        date = simpleDateFormat.parse(daylight_savingList.get(d).getStart());
                        date_ref = simpleDateFormatRef.parse(daylight_savingList.get(d).getStart_ref());
                        dateEnd = simpleDateFormat.parse(daylight_savingList.get(d).getEnd());
                        dateEndRev = simpleDateFormatRef.parse(daylight_savingList.get(d).getEnd_ref());

                        calendarSavingStart.setTime(date);
                        calendarSavingStartRef.setTime(date_ref);
                        calendarSavingEnd.setTime(dateEnd);
                        calendarSavingEndRef.setTime(dateEndRev);

                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.set(Calendar.SECOND, 0);

                        calendarSavingStart.set(Calendar.HOUR_OF_DAY, 0);
                        calendarSavingStart.set(Calendar.MINUTE, 0);
                        calendarSavingStart.set(Calendar.MILLISECOND, 0);
                        calendarSavingStart.set(Calendar.SECOND, 0);

                        calendarSavingStartRef.set(Calendar.HOUR_OF_DAY, 0);
                        calendarSavingStartRef.set(Calendar.MINUTE, 0);
                        calendarSavingStartRef.set(Calendar.MILLISECOND, 0);
                        calendarSavingStartRef.set(Calendar.SECOND, 0);

                        calendarSavingEnd.set(Calendar.HOUR_OF_DAY, 0);
                        calendarSavingEnd.set(Calendar.MINUTE, 0);
                        calendarSavingEnd.set(Calendar.MILLISECOND, 0);
                        calendarSavingEnd.set(Calendar.SECOND, 0);

                        calendarSavingEndRef.set(Calendar.HOUR_OF_DAY, 0);
                        calendarSavingEndRef.set(Calendar.MINUTE, 0);
                        calendarSavingEndRef.set(Calendar.MILLISECOND, 0);
                        calendarSavingEndRef.set(Calendar.SECOND, 0);

                        if (calendar.getTimeInMillis() >= calendarSavingStart.getTimeInMillis()
                                && calendar.getTimeInMillis() < calendarSavingStartRef.getTimeInMillis()) {
                            // Same pair search as in getPrayerTimes: the start window adds nothing
                            // when some entry's end_ref equals this start and some entry's end
                            // equals this start_ref.
                            boolean noMach = true;
                            for (int w = 0; (w < daylight_savingList.size()) && (noMach == true); w++) {
                                for (int a = 0; (a < daylight_savingList.size()) && (noMach == true); a++) {
                                    if (daylight_savingList.get(d).getStart()
                                            .equalsIgnoreCase(daylight_savingList.get(w).getEnd_ref())
                                            &&
                                            daylight_savingList.get(d).getStart_ref()
                                                    .equalsIgnoreCase(daylight_savingList.get(a).getEnd())) {
                                        noMach = false;
                                    }
                                }
                            }
                            if (noMach) {
                                setHourSavingTime += daylightSaving;
                                sub.append("add [+").append(daylightSaving).append("] --> fajr: ").append(fajr).append(" --> ");
                            } else {
                                // Records "+0" so the log shows that the start window was reached
                                // but its shift was suppressed by a matching pair.
                                sub.append("add [+0] --> fajr: ").append(fajr).append(" --> ");
                            }

                        }
                        // The end window subtracts the shift with no pair check, exactly as in
                        // getPrayerTimes.
                        if (calendar.getTimeInMillis() >= calendarSavingEnd.getTimeInMillis()
                                && calendar.getTimeInMillis() < calendarSavingEndRef.getTimeInMillis()) {
                            setHourSavingTime -= daylightSaving;
                            sub.append("sub [-").append(daylightSaving).append("] --> fajr: ").append(fajr).append("-->");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The label and the daylight decision use the advancing calendar, so if rows skip a
            // day the labels drift away from the stored day numbers.
            str_monthly_schedule ms = new str_monthly_schedule(dateFormat.format(calendar.getTime()),
                    addSummerTime(fajr, setHourSavingTime, pref), addSummerTime(shuruk, setHourSavingTime, pref),
                    addSummerTime(dhuhr, setHourSavingTime, pref), addSummerTime(asr, setHourSavingTime, pref),
                    addSummerTime(maghrib, setHourSavingTime, pref), addSummerTime(isha, setHourSavingTime, pref),
                    addSummerTime(fajr_jamat, setHourSavingTime, pref), addSummerTime(dhuhr_jamat, setHourSavingTime, pref),
                    addSummerTime(asr_jamat, setHourSavingTime, pref), addSummerTime(magrib_jamat, setHourSavingTime, pref),
                    addSummerTime(isha_jamat, setHourSavingTime, pref));

            prayers.add(ms);

            // Appends the adjusted fajr from the entry just added, so each log line shows the
            // stored value, every step taken and the final result.
            sub.append(prayers.get(prayers.size() - 1).getFajr());

            // The log prefix is the calendar date in dd/MM/yyyy, the same day that was compared
            // against the windows.
            Log.i("daySaving", simpleDateFormat.format(calendar.getTime()) + " | " + sub.toString());

            // Moves the label date one day per row. After the month's last row it points at the
            // first day of the next month, which the top-up query below relies on.
            calendar.add(Calendar.DAY_OF_YEAR, 1);

            cursor.moveToNext();

        }

        cursor.close();

        // Top-up for short months. Example: a 28-row February leaves the calendar on 1 March, so
        // this query reads March from "01" and appends until the list passes 30, giving 28 + 3 =
        // 31 entries. A 30-row month skips this block and returns 30 entries; a 31-row month
        // returns 31.
        if (prayers.size() < 30) {

            // Uses LIKE instead of =, so it can match names the exact first query did not. If the
            // first query found no rows, the calendar is still on day 1 of the current month and
            // this query reads the current month again.
            Cursor cursor2 = database.rawQuery("SELECT *  FROM (prayer_times INNER JOIN city ON " +
                    "prayer_times.city_id = city.id)  INNER JOIN country ON city.country_id = country.id WHERE" +
                    " trim(country.name) LIKE ? AND trim(city.name) LIKE ? AND prayer_times.month = ? AND prayer_times.day >= ? " +
                    " ORDER BY prayer_times.day ASC"
                    , new String[]{country, city, monthFormat.format(calendar.getTime()), dayFormat.format(calendar.getTime())});

            // Same empty-result rule as the first cursor: with no rows the loop is skipped and
            // only the first-month entries are returned.
            cursor2.moveToFirst();

            while (!cursor2.isAfterLast()) {

                String fajr = cursor2.getString(cursor2.getColumnIndex("fajr"));
                String shuruk = cursor2.getString(cursor2.getColumnIndex("shuruk"));
                String dhuhr = cursor2.getString(cursor2.getColumnIndex("dhuhr"));
                String asr = cursor2.getString(cursor2.getColumnIndex("asr"));
                String maghrib = cursor2.getString(cursor2.getColumnIndex("maghrib"));
                String isha = cursor2.getString(cursor2.getColumnIndex("isha"));

                String fajr_jamat = cursor2.getString(cursor2.getColumnIndex("fajr_jamat"));
                String dhuhr_jamat = cursor2.getString(cursor2.getColumnIndex("dhuhr_jamat"));
                String asr_jamat = cursor2.getString(cursor2.getColumnIndex("asr_jamat"));
                String magrib_jamat = cursor2.getString(cursor2.getColumnIndex("magrib_jamat"));
                String isha_jamat = cursor2.getString(cursor2.getColumnIndex("isha_jamat"));

                int daylightSaving = cursor2.getInt(cursor2.getColumnIndex("daylightSaving"));
                int continentId = cursor2.getInt(cursor2.getColumnIndex("continent_id"));
                // Again queried per row with the calendar's year, so a top-up from December into
                // January uses the January year's windows.
                List<str_daylight_saving> daylight_savingList = getDaylightSaving(continentId, calendar.get(Calendar.YEAR));
                int currentYear = calendar.get(Calendar.YEAR);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                SimpleDateFormat simpleDateFormatRef = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

                int setHourSavingTime = 0;

                for (int d = 0; d < daylight_savingList.size(); d++) {
                    if (currentYear == daylight_savingList.get(d).getYear()) {
                        Date date;
                        Date date_ref;
                        Date dateEnd;
                        Date dateEndRev;

                        try {
                            Calendar calendarSavingStart = Calendar.getInstance();
                            Calendar calendarSavingStartRef = Calendar.getInstance();
                            Calendar calendarSavingEnd = Calendar.getInstance();
                            Calendar calendarSavingEndRef = Calendar.getInstance();

                            date = simpleDateFormat.parse(daylight_savingList.get(d).getStart());
                            date_ref = simpleDateFormatRef.parse(daylight_savingList.get(d).getStart_ref());
                            dateEnd = simpleDateFormat.parse(daylight_savingList.get(d).getEnd());
                            dateEndRev = simpleDateFormatRef.parse(daylight_savingList.get(d).getEnd_ref());

                            calendarSavingStart.setTime(date);
                            calendarSavingStartRef.setTime(date_ref);
                            calendarSavingEnd.setTime(dateEnd);
                            calendarSavingEndRef.setTime(dateEndRev);

                            // The time of day is cleared again because the calendar was advanced
                            // with add(), which keeps it; the days are still compared as whole
                            // days.
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            calendar.set(Calendar.SECOND, 0);

                            calendarSavingStart.set(Calendar.HOUR_OF_DAY, 0);
                            calendarSavingStart.set(Calendar.MINUTE, 0);
                            calendarSavingStart.set(Calendar.MILLISECOND, 0);
                            calendarSavingStart.set(Calendar.SECOND, 0);

                            calendarSavingStartRef.set(Calendar.HOUR_OF_DAY, 0);
                            calendarSavingStartRef.set(Calendar.MINUTE, 0);
                            calendarSavingStartRef.set(Calendar.MILLISECOND, 0);
                            calendarSavingStartRef.set(Calendar.SECOND, 0);

                            calendarSavingEnd.set(Calendar.HOUR_OF_DAY, 0);
                            calendarSavingEnd.set(Calendar.MINUTE, 0);
                            calendarSavingEnd.set(Calendar.MILLISECOND, 0);
                            calendarSavingEnd.set(Calendar.SECOND, 0);

                            calendarSavingEndRef.set(Calendar.HOUR_OF_DAY, 0);
                            calendarSavingEndRef.set(Calendar.MINUTE, 0);
                            calendarSavingEndRef.set(Calendar.MILLISECOND, 0);
                            calendarSavingEndRef.set(Calendar.SECOND, 0);

                            // The start window adds the shift unless a matching pair exists; the
                            // end window below subtracts it unconditionally.
                            if (calendar.getTimeInMillis() >= calendarSavingStart.getTimeInMillis()
                                    && calendar.getTimeInMillis() < calendarSavingStartRef.getTimeInMillis()) {
                                boolean noMach = true;
                                for (int w = 0; (w < daylight_savingList.size()) && (noMach == true); w++) {
                                    for (int a = 0; (a < daylight_savingList.size()) && (noMach == true); a++) {
                                        if (daylight_savingList.get(d).getStart()
                                                .equalsIgnoreCase(daylight_savingList.get(w).getEnd_ref())
                                                &&
                                                daylight_savingList.get(d).getStart_ref()
                                                        .equalsIgnoreCase(daylight_savingList.get(a).getEnd())) {
                                            noMach = false;
                                        }
                                    }
                                }
                                if (noMach) {
                                    setHourSavingTime += daylightSaving;
                                }
                            }
                            if (calendar.getTimeInMillis() >= calendarSavingEnd.getTimeInMillis()
                                    && calendar.getTimeInMillis() < calendarSavingEndRef.getTimeInMillis()) {
                                setHourSavingTime -= daylightSaving;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Built like the first-month entries, but without the log trace.
                str_monthly_schedule ms = new str_monthly_schedule(dateFormat.format(calendar.getTime()),
                        addSummerTime(fajr, setHourSavingTime, pref), addSummerTime(shuruk, setHourSavingTime, pref),
                        addSummerTime(dhuhr, setHourSavingTime, pref), addSummerTime(asr, setHourSavingTime, pref),
                        addSummerTime(maghrib, setHourSavingTime, pref), addSummerTime(isha, setHourSavingTime, pref),
                        addSummerTime(fajr_jamat, setHourSavingTime, pref), addSummerTime(dhuhr_jamat, setHourSavingTime, pref),
                        addSummerTime(asr_jamat, setHourSavingTime, pref), addSummerTime(magrib_jamat, setHourSavingTime, pref),
                        addSummerTime(isha_jamat, setHourSavingTime, pref));

                prayers.add(ms);

                // Advanced before the size check, so the calendar stays in step with the number of
                // top-up rows taken.
                calendar.add(Calendar.DAY_OF_YEAR, 1);

                cursor2.moveToNext();
                // The check runs after appending, so the loop stops as soon as the list reaches 31
                // entries; fewer top-up rows simply end the loop when the cursor runs out.
                if (prayers.size() > 30) break;
            }

            cursor2.close();

        }

        // The list keeps row order: the first month's rows, then any top-up rows, all labelled
        // from the advancing calendar.
        return prayers;
    }

    /**
     * Looks up the resolved country, detected or manual, together with its calculation method, and
     * returns the first LIKE match as a str_country, or null when nothing matches. Countries whose
     * calculation_method_id has no calculation_methods row are dropped by the inner join. There is
     * no empty-name check, and an empty name matches only a country stored with an empty name.
     */
    public str_country getCurrentCountry() {
        Preference pref = new Preference(context);

        String country;

        if (pref.isAutoDetect()) {
            country = pref.getUserCountry();
        } else {
            country = pref.getUserManualCountry();
        }

        str_country cptimes = null;
        // The fajr adjustment column is quoted with a leading space, the same key the SELECT *
        // lookups in getCalculationMethod use, and aliased here to a name without it; the other
        // columns are aliased so getColumnIndex below finds them without table prefixes.
        Cursor cursor = database.rawQuery("SELECT country.id AS country_id, country.name AS country_name, country.ISOcountryCode AS country_iso," +
                " country.calculation_method_id AS country_calc_id, country.daylightSaving AS daylight_saving," +
                " country.continent_id AS continent_id," +
                " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                " calculation_methods.fajr_angle AS fajr_angle, calculation_methods.isha_angle AS isha_angle," +
                " calculation_methods.name AS calc_name" +
                "  FROM country" +
                " INNER JOIN calculation_methods ON country.calculation_method_id = calculation_methods.id" +
                " WHERE country.name LIKE ?", new String[]{country});

        // On an empty result the cursor ends up after the last row, so the check below leaves the
        // result null.
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {

            int country_id = cursor.getInt(cursor.getColumnIndex("country_id"));
            String country_name = cursor.getString(cursor.getColumnIndex("country_name"));
            String country_iso = cursor.getString(cursor.getColumnIndex("country_iso"));

            int country_calc_id = cursor.getInt(cursor.getColumnIndex("country_calc_id"));
            String country_calc_name = cursor.getString(cursor.getColumnIndex("calc_name"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
            int manualAdjustmentFajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int manualAdjustmentSunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int manualAdjustmentDhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int manualAdjustmentAsr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int manualAdjustmentMaghrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int manualAdjustmentIsha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));
            // The country's daylight shift and continent come from the country table, the same
            // columns the timetable queries read through their join.
            int daylightSaving = cursor.getInt(cursor.getColumnIndex("daylight_saving"));
            int continent_id = cursor.getInt(cursor.getColumnIndex("continent_id"));

            cptimes = new str_country(country_id, country_name, country_iso, country_calc_id, country_calc_name,
                    fajr_angle, isha_angle, manualAdjustmentFajr, manualAdjustmentSunrise,
                    manualAdjustmentDhuhr, manualAdjustmentAsr, manualAdjustmentMaghrib, manualAdjustmentIsha, daylightSaving, continent_id);

            // Moving the cursor here has no effect on the result; only the first matching row is
            // read.
            cursor.moveToNext();
        }

        cursor.close();

        return cptimes;

    }

    /**
     * Looks up the resolved city inside the resolved country with its calculation method, or
     * returns null when no row matches. Names are compared with = on untrimmed values, stricter
     * than the LIKE on trimmed names used for timetables, so a name found by a timetable lookup
     * may still return null here.
     */
    public str_city getCurrentCity() {
        Preference pref = new Preference(context);

        String country;
        String city;

        if (pref.isAutoDetect()) {
            country = pref.getUserCountry();
        } else {
            country = pref.getUserManualCountry();
        }

        if (pref.isAutoDetect()) {
            city = pref.getUserCity();
        } else {
            city = pref.getUserManualCity();
        }

        str_city cptimes = null;
        // Joins the city's own calculation_methods_id, so the method returned here can differ from
        // the country's method returned by getCurrentCountry.
        Cursor cursor =

                database.rawQuery("SELECT city.id AS city_id," +
                        " city.country_id AS country_id," +
                        " city.name AS city_name," +
                        " city.calculation_methods_id AS city_method_id," +
                        " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                        " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                        " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                        " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                        " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                        " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                        " calculation_methods.name AS method_name," +
                        " calculation_methods.fajr_angle AS fajr_angle, " +
                        "calculation_methods.isha_angle AS isha_angle," +
                        " city.name_arabic AS name_arabic," +
                        " city.latitude AS latitude, city.longitude AS longitude" +
                        " FROM (city" +
                        " INNER JOIN country ON city.country_id = country.id )" +
                        " INNER JOIN calculation_methods ON city.calculation_methods_id = calculation_methods.id" +
                        " WHERE country.name = ? AND city.name = ? ", new String[]{country, city});

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            int city_id = cursor.getInt(cursor.getColumnIndex("city_id"));
            int country_id = cursor.getInt(cursor.getColumnIndex("country_id"));
            String city_name = cursor.getString(cursor.getColumnIndex("city_name"));
            int city_methods_id = cursor.getInt(cursor.getColumnIndex("city_method_id"));
            String methods_name = cursor.getString(cursor.getColumnIndex("method_name"));
            String city_name_arabic = cursor.getString(cursor.getColumnIndex("name_arabic"));
            // Coordinates are read as float, so values stored with more precision are rounded to
            // float precision.
            float latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
            float longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));

            int manualAdjustmentFajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int manualAdjustmentSunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int manualAdjustmentDhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int manualAdjustmentAsr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int manualAdjustmentMaghrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int manualAdjustmentIsha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));

            cptimes = new str_city(city_id, country_id, city_name, city_name_arabic, latitude, longitude, city_methods_id, methods_name,
                    fajr_angle, isha_angle, manualAdjustmentFajr, manualAdjustmentSunrise, manualAdjustmentDhuhr,
                    manualAdjustmentAsr, manualAdjustmentMaghrib, manualAdjustmentIsha);
            cursor.moveToNext();
        }

        cursor.close();

        return cptimes;

    }

    /**
     * Returns the country row whose name matches "Any" with LIKE, so any ASCII letter case
     * matches, together with its calculation method, or null when none exists. The ISO code is not
     * read and is always returned as an empty string.
     */
    public str_country getCountryAny() {
        str_country cptimes = null;
        Cursor cursor = database.rawQuery("SELECT country.id AS country_id, country.name AS country_name, country.ISOcountryCode AS country_iso," +
                " country.calculation_method_id AS country_calc_id, country.daylightSaving AS daylight_saving," +
                " country.continent_id AS continent_id," +
                " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                " calculation_methods.fajr_angle AS fajr_angle, calculation_methods.isha_angle AS isha_angle," +
                " calculation_methods.name AS calc_name" +
                "  FROM country" +
                " INNER JOIN calculation_methods ON country.calculation_method_id = calculation_methods.id" +
                " WHERE country.name LIKE ?", new String[]{"Any"});

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {

            int country_id = cursor.getInt(cursor.getColumnIndex("country_id"));
            String country_name = cursor.getString(cursor.getColumnIndex("country_name"));
            // Left empty instead of reading country_iso, even though the query selects that
            // column.
            String country_iso = "";

            int country_calc_id = cursor.getInt(cursor.getColumnIndex("country_calc_id"));
            String country_calc_name = cursor.getString(cursor.getColumnIndex("calc_name"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
            int manualAdjustmentFajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int manualAdjustmentSunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int manualAdjustmentDhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int manualAdjustmentAsr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int manualAdjustmentMaghrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int manualAdjustmentIsha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));
            int daylightSaving = cursor.getInt(cursor.getColumnIndex("daylight_saving"));
            int continent_id = cursor.getInt(cursor.getColumnIndex("continent_id"));

            cptimes = new str_country(country_id, country_name, country_iso, country_calc_id, country_calc_name,
                    fajr_angle, isha_angle, manualAdjustmentFajr, manualAdjustmentSunrise,
                    manualAdjustmentDhuhr, manualAdjustmentAsr, manualAdjustmentMaghrib, manualAdjustmentIsha, daylightSaving, continent_id);

            cursor.moveToNext();
        }

        cursor.close();

        return cptimes;
    }

    /**
     * Returns the country with the given id and its calculation method, or null when no such id
     * exists or its method id has no calculation_methods row. The id in the result is the
     * argument, and the ISO code is returned empty.
     */
    public str_country getCountryByID(int id) {
        str_country cptimes = null;
        Cursor cursor = database.rawQuery("SELECT country.id AS country_id, country.name AS country_name, country.ISOcountryCode AS country_iso," +
                " country.calculation_method_id AS country_calc_id, country.daylightSaving AS daylight_saving," +
                " country.continent_id AS continent_id," +
                " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                " calculation_methods.fajr_angle AS fajr_angle, calculation_methods.isha_angle AS isha_angle," +
                " calculation_methods.name AS calc_name" +
                "  FROM country" +
                " INNER JOIN calculation_methods ON country.calculation_method_id = calculation_methods.id" +
                " WHERE country.id = ?", new String[]{String.valueOf(id)});

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {

            String country_name = cursor.getString(cursor.getColumnIndex("country_name"));
            String country_iso = "";

            int country_calc_id = cursor.getInt(cursor.getColumnIndex("country_calc_id"));
            String country_calc_name = cursor.getString(cursor.getColumnIndex("calc_name"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
            int manualAdjustmentFajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int manualAdjustmentSunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int manualAdjustmentDhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int manualAdjustmentAsr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int manualAdjustmentMaghrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int manualAdjustmentIsha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));
            int daylightSaving = cursor.getInt(cursor.getColumnIndex("daylight_saving"));
            int continent_id = cursor.getInt(cursor.getColumnIndex("continent_id"));

            // The argument is passed as the id, so the result carries exactly the id the caller
            // asked for.
            cptimes = new str_country(id, country_name, country_iso, country_calc_id, country_calc_name,
                    fajr_angle, isha_angle, manualAdjustmentFajr, manualAdjustmentSunrise,
                    manualAdjustmentDhuhr, manualAdjustmentAsr, manualAdjustmentMaghrib, manualAdjustmentIsha, daylightSaving, continent_id);

            cursor.moveToNext();
        }

        cursor.close();

        return cptimes;
    }

    /**
     * Returns every country that has a matching calculation method, in whatever order SQLite
     * produces, since the query has no ORDER BY. Unlike getCountryAny and getCountryByID, this one
     * reads the ISO code from the row.
     */
    public List<str_country> getCountry() {

        List<str_country> countries = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT country.id AS country_id, country.name AS country_name, country.ISOcountryCode AS country_iso," +
                " country.calculation_method_id AS country_calc_id, country.daylightSaving AS daylight_saving," +
                " country.continent_id AS continent_id," +
                " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                " calculation_methods.fajr_angle AS fajr_angle, calculation_methods.isha_angle AS isha_angle," +
                " calculation_methods.name AS calc_name" +
                "  FROM country" +
                " INNER JOIN calculation_methods ON country.calculation_method_id = calculation_methods.id", null);

        // The moveToFirst and isAfterLast pairing visits each row once and produces an empty list
        // for an empty table.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            int country_id = cursor.getInt(cursor.getColumnIndex("country_id"));
            String country_name = cursor.getString(cursor.getColumnIndex("country_name"));
            String country_iso = cursor.getString(cursor.getColumnIndex("country_iso"));

            int country_calc_id = cursor.getInt(cursor.getColumnIndex("country_calc_id"));
            String country_calc_name = cursor.getString(cursor.getColumnIndex("calc_name"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
            int manualAdjustmentFajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int manualAdjustmentSunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int manualAdjustmentDhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int manualAdjustmentAsr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int manualAdjustmentMaghrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int manualAdjustmentIsha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));
            int daylightSaving = cursor.getInt(cursor.getColumnIndex("daylight_saving"));
            int continent_id = cursor.getInt(cursor.getColumnIndex("continent_id"));

            countries.add(new str_country(country_id, country_name, country_iso, country_calc_id, country_calc_name,
                    fajr_angle, isha_angle, manualAdjustmentFajr, manualAdjustmentSunrise,
                    manualAdjustmentDhuhr, manualAdjustmentAsr, manualAdjustmentMaghrib, manualAdjustmentIsha, daylightSaving, continent_id));

            cursor.moveToNext();
        }

        cursor.close();

        return countries;
    }

    /**
     * Returns every city with its calculation method's name, angles and adjustments, in the order
     * SQLite produces. Cities whose method id has no calculation_methods row are left out by the
     * inner join.
     */
    public List<str_city> getCity() {
        List<str_city> cities = new ArrayList<>();

        // The city and method columns get short aliases such as idcity and namecalc, and the reads
        // below must use those aliases rather than the table column names.
        String select = "SELECT city.id AS idcity, city.name AS namecity," +
                " city.country_id AS country_id, calculation_methods.name AS namecalc, calculation_methods.id idcalc," +
                " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                " calculation_methods.fajr_angle AS fajr_angle," +
                " calculation_methods.isha_angle AS isha_angle," +
                " city.name_arabic AS name_arabic," +
                " city.latitude AS latitude, city.longitude AS longitude" +
                " FROM city" +
                " INNER JOIN calculation_methods ON city.calculation_methods_id = calculation_methods.id";


        Cursor cursor = database.rawQuery(select, null);

        // Placing the cursor before the first row lets the while (moveToNext) loop visit each row
        // once and skip an empty result without a separate check.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            int city_id = cursor.getInt(cursor.getColumnIndex("idcity"));
            int country_id = cursor.getInt(cursor.getColumnIndex("country_id"));
            String city_name = cursor.getString(cursor.getColumnIndex("namecity"));
            int methods_id = cursor.getInt(cursor.getColumnIndex("idcalc"));
            String methods_name = cursor.getString(cursor.getColumnIndex("namecalc"));
            String city_name_arabic = cursor.getString(cursor.getColumnIndex("name_arabic"));
            float latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
            float longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));

            int manualAdjustmentFajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int manualAdjustmentSunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int manualAdjustmentDhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int manualAdjustmentAsr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int manualAdjustmentMaghrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int manualAdjustmentIsha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));

            cities.add(new str_city(city_id, country_id, city_name, city_name_arabic, latitude, longitude, methods_id, methods_name,
                    fajr_angle, isha_angle, manualAdjustmentFajr, manualAdjustmentSunrise, manualAdjustmentDhuhr,
                    manualAdjustmentAsr, manualAdjustmentMaghrib, manualAdjustmentIsha));
        }
        cursor.close();

        return cities;

    }

    /**
     * Returns the cities of one country, with each city's calculation method, or an empty list
     * when the country has none.
     */
    public List<str_city> getCity(int id_country) {

        List<str_city> cities = new ArrayList<>();
        // This query does not select city.country_id, which is why the argument is stored as the
        // country id of every city built below.
        String select = "SELECT city.id AS idcity, city.name " +
                "AS namecity, calculation_methods.name AS namecalc, calculation_methods.id " +
                "idcalc, calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr, " +
                "calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise, " +
                "calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr, " +
                "calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr, " +
                "calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib, " +
                "calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha, " +
                "calculation_methods.fajr_angle AS fajr_angle, calculation_methods.isha_angle AS " +
                "isha_angle, city.name_arabic AS name_arabic, city.latitude AS latitude, " +
                "city.longitude AS longitude FROM city INNER JOIN calculation_methods ON " +
                "city.calculation_methods_id = calculation_methods.id " +
                "WHERE city.country_id = ?";

        Cursor cursor = database.rawQuery(select, new String[]{String.valueOf(id_country)});

        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            int city_id = cursor.getInt(cursor.getColumnIndex("idcity"));
            String city_name = cursor.getString(cursor.getColumnIndex("namecity"));
            int methods_id = cursor.getInt(cursor.getColumnIndex("idcalc"));
            String methods_name = cursor.getString(cursor.getColumnIndex("namecalc"));

            String city_name_arabic = cursor.getString(cursor.getColumnIndex("name_arabic"));
            float latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
            float longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));


            int manualAdjustmentFajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int manualAdjustmentSunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int manualAdjustmentDhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int manualAdjustmentAsr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int manualAdjustmentMaghrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int manualAdjustmentIsha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));


            // Uses the caller's id_country for every entry, which is consistent with the WHERE
            // filter on city.country_id.
            cities.add(new str_city(city_id, id_country, city_name, city_name_arabic, latitude, longitude, methods_id, methods_name,
                    fajr_angle, isha_angle, manualAdjustmentFajr, manualAdjustmentSunrise, manualAdjustmentDhuhr,
                    manualAdjustmentAsr, manualAdjustmentMaghrib, manualAdjustmentIsha));
        }
        cursor.close();

        return cities;

    }

    /**
     * Finds the first country whose name matches nation with LIKE and returns its cities through
     * getCity(int); an unmatched name gives an empty list.
     */
    public List<str_city> getCity(String nation) {

        List<str_city> cities = new ArrayList<>();
        String customSelect = "SELECT *  " +
                "FROM country " +
                "WHERE name LIKE ? ";

        Cursor cursor = database.rawQuery(customSelect, new String[]{nation});

        // The nested query runs while this cursor is still open; the cursor is closed only after
        // the city list has been built.
        if (cursor.moveToFirst()) cities = getCity(cursor.getInt(cursor.getColumnIndex("id")));

        cursor.close();

        return cities;

    }

    /**
     * Returns every calculation method row, not joined with any other table, or an empty list when
     * the table is empty.
     */
    public List<str_calculation_method> getCalculationMethod() {

        List<str_calculation_method> calculation_methods = new ArrayList<>();
        String customSelect = "SELECT *  " +
                "FROM calculation_methods";

        Cursor cursor = database.rawQuery(customSelect, null);

        // moveToFirst is false for an empty table, so the do-while body runs only when a row
        // exists; the cursor is closed on both branches.
        if (cursor.moveToFirst()) {

            do {

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // android_name is read only here and in getCalculationMethodById; the joined
                // country and city queries do not select it.
                String android_name = cursor.getString(cursor.getColumnIndex("android_name"));
                String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
                String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
                // With SELECT * the column keeps its stored name, so the lookup key carries the
                // leading space that the joined queries remove through their alias.
                int manualAdjustmentFajr = cursor.getInt(cursor.getColumnIndex(" manualAdjustmentFajr"));
                int manualAdjustmentSunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
                int manualAdjustmentDhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
                int manualAdjustmentAsr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
                int manualAdjustmentMaghrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
                int manualAdjustmentIsha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));

                calculation_methods.add(new str_calculation_method(id, name, android_name, fajr_angle, isha_angle, manualAdjustmentFajr,
                        manualAdjustmentSunrise, manualAdjustmentDhuhr, manualAdjustmentAsr, manualAdjustmentMaghrib, manualAdjustmentIsha));

            } while (cursor.moveToNext());

            cursor.close();
        } else {
            cursor.close();
        }

        return calculation_methods;

    }

    /**
     * Returns the calculation method with the given id, or null when no row has it; only the first
     * matching row is read.
     */
    public str_calculation_method getCalculationMethodById(int id) {

        String customSelect = "SELECT *  " +
                "FROM calculation_methods WHERE id = ? ";

        Cursor cursor = database.rawQuery(customSelect, new String[]{String.valueOf(id)});
        str_calculation_method calculation_method = null;
        if (cursor.moveToFirst()) {

            int idCalc = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String android_name = cursor.getString(cursor.getColumnIndex("android_name"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
            // Same leading-space key as in getCalculationMethod, since this query also selects the
            // raw columns with SELECT *.
            int manualAdjustmentFajr = cursor.getInt(cursor.getColumnIndex(" manualAdjustmentFajr"));
            int manualAdjustmentSunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int manualAdjustmentDhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int manualAdjustmentAsr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int manualAdjustmentMaghrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int manualAdjustmentIsha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));

            calculation_method = new str_calculation_method(idCalc, name, android_name, fajr_angle, isha_angle, manualAdjustmentFajr,
                    manualAdjustmentSunrise, manualAdjustmentDhuhr, manualAdjustmentAsr, manualAdjustmentMaghrib, manualAdjustmentIsha);

        }

        cursor.close();

        return calculation_method;

    }

}
