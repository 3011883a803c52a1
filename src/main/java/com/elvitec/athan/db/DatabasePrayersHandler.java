/*
 * Reads prayer-time data from an SQLCipher-encrypted SQLite database (calculation methods,
 * countries, cities, daylight-saving windows and per-day prayer rows) and turns each cursor row
 * into a struct object. Callers get the shared handler through newInstance. They must call open
 * before any query, because every query reads the database field that open fills, and they call
 * close to drop both the helper and the singleton. A location is resolved from Preference values,
 * auto-detected or manual, or from a DatabaseUserHandler, and then passed by country and city name
 * to the prayer-time queries. Those queries shift each stored time by a daylight offset chosen
 * from daylight_saving windows plus a settings offset, through addSummerTime.
 */
package com.elvitec.athan.db;

import android.content.Context;
import android.util.Log;

import com.elvitec.athan.struct.str_calculation_method;
import com.elvitec.athan.struct.str_city;
import com.elvitec.athan.struct.str_country;
import com.elvitec.athan.struct.str_daylight_saving;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.util.Preference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Single point of access to the prayer database. newInstance keeps one instance in a static field,
 * but the constructor is public, so other instances with their own helper can also be built.
 */
public class DatabasePrayersHandler {

    private final String TAG = "DatabasePrayersHandler";
    /**
     * Shared handler returned by newInstance. close resets it to null, so the next newInstance
     * builds a new handler.
     */
    private static DatabasePrayersHandler instance;
    /**
     * Kept so that each method needing location or offset settings can build its own Preference
     * from it. The singleton keeps a reference to whichever Context created it until close.
     */
    private Context context;
    /**
     * Null until open() runs. Every query method uses it without a null check, so open must be
     * called before any of them.
     */
    private SQLiteDatabase database;
    /**
     * Replaced in the constructor when the first location fails. Later open and close calls use
     * the fallback helper from then on, whether or not the fallback creation worked.
     */
    private DatabasePrayersHelper dbHelper;

    /**
     * Asks the helper to create the database at dataDir/databases through crateDatabase. No
     * exception leaves the constructor: each failure is printed, and the object is returned either
     * way.
     */
    public DatabasePrayersHandler(Context context){
        dbHelper = new DatabasePrayersHelper(context,context.getApplicationInfo().dataDir+"/databases");
        this.context = context;
        Log.i(TAG,"Object created.");
        try {
			dbHelper.crateDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			// fall back to a databases folder next to the external cache
			try {
				// The fallback directory comes from string replacement on the external cache path,
				// so a path ending in /x/cache becomes /x/databases; mkdirs creates it if absent.
				// getExternalCacheDir returns null when external storage is unavailable, which
				// throws here and ends in the inner catch.
				File dir = new File(context.getExternalCacheDir().toString().replace("/cache", "/databases"));
				dir.mkdirs();
				dbHelper = new DatabasePrayersHelper(context,dir.getAbsolutePath());
				dbHelper.crateDatabase();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
    }

    /**
     * Shifts an HH:mm time by whole hours: the user's saving setting from Preference plus the
     * daylight offset computed by the caller, then wraps the hour into 0..23 and zero-pads it.
     * Example: "23:15" with setting 1 and offset 1 gives 25, wrapped to 1 and returned as "01:15".
     * "00:30" with setting 0 and offset -1 gives -1, wrapped to 23 and returned as "23:30".
     * Minutes are the second colon-separated piece, copied unchanged.
     */
    private String addSummerTime(String time, int timeSaving, Preference pf){
        // A time missing from the row becomes midnight rather than null, so schedule fields built
        // through this method never hold null.
        if(time == null){
            return "00:00";
        }

        String[] times = time.split(":");
        // The hour piece must parse as an integer: "5" and "05" both give 5. A non-numeric hour
        // throws NumberFormatException out to the calling query method.
        int hh = (Integer.parseInt(times[0]) + pf.getSettingsSavingTime() + timeSaving); // Hour

        // A single subtraction or addition of 24 brings totals in 24..47 or -24..-1 back into
        // 0..23.
        if(hh > 23){
            hh -= 24;
        }
        if(hh < 0){
            hh += 24;
        }

        // Pads hours below 10 to two digits, so 7 becomes "07".
        return (hh < 10 ? "0" : "") + hh + ":" + times[1];
    }

    /**
     * Writes the name of each table listed in sqlite_master to the log, one line per table. Any
     * error is printed and swallowed, and the finally block closes the cursor whatever happens.
     */
    private void getAlltables() {
        String selectQuery = "SELECT name FROM sqlite_master WHERE type='table'";
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Log.i("SQL lite tables:", cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();

        } catch (Throwable e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Loads every daylight-saving window stored for one continent id and year, one struct per row,
     * in the order SQLite returns them. The prayer-time methods parse each window's four strings
     * as dd/MM/yyyy. Start and start_ref bound the days on which the offset is added, and end and
     * end_ref bound the days on which it is subtracted. An empty list means no daylight adjustment
     * for that day.
     */
    private List<str_daylight_saving> getDaylightSaving(int continent, int year) {
        List<str_daylight_saving> list = new ArrayList<str_daylight_saving>();

        String selectQuery = "SELECT * " +
                " FROM daylight_saving" +
                " WHERE continent_id = ? AND year = ? ";
        Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(continent), String.valueOf(year) });

        // moveToFirst returns false on an empty result, so the do-while body runs only when at
        // least one row exists.
        if (cursor .moveToFirst()) {
            do {
                int continent_id     = cursor.getInt(cursor.getColumnIndex("continent_id"));
                String daylight_start  = cursor.getString(cursor.getColumnIndex("daylight_start"));
                String daylight_start_ref  = cursor.getString(cursor.getColumnIndex("daylight_start_ref"));
                String daylight_end  = cursor.getString(cursor.getColumnIndex("daylight_end"));
                String daylight_end_ref  = cursor.getString(cursor.getColumnIndex("daylight_end_ref"));
                int y = cursor.getInt(cursor.getColumnIndex("year"));

                str_daylight_saving i = new str_daylight_saving(continent_id,
                                                            daylight_start,
                                                            daylight_start_ref,
                                                            daylight_end,
                                                            daylight_end_ref,
                                                            y);

                list.add(i);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Loads the SQLCipher native libraries on every call, before the singleton check, so they are
     * loaded even when an instance already exists. The first call's Context builds the shared
     * handler, and Contexts passed in later calls are not used.
     */
    public static DatabasePrayersHandler newInstance(Context c) {
        SQLiteDatabase.loadLibs(c.getApplicationContext());
        if (instance == null) {
            instance = new DatabasePrayersHandler(c);
        }
        return instance;
    }

    /**
     * Closes the helper's database and forgets the singleton. Before querying again, a caller
     * needs a new newInstance followed by open.
     */
    public void close() {
        dbHelper.close();
        instance = null;
    }
    
    /**
     * Returns every calculation method row as a struct, in table order, or an empty list when the
     * table has no rows.
     */
    public List<str_calculation_method> getCalculationMethod() {
        List<str_calculation_method> list = new ArrayList<str_calculation_method>();

        // Select All Query
        String selectQuery = "SELECT * " +
                " FROM calculation_methods";

        // SELECT * with no aliases means the cursor's column names are the table's own names,
        // which the getColumnIndex calls below must match exactly.
        Cursor cursor = database.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor .moveToFirst()) {
            do {
                int id     = cursor.getInt(cursor.getColumnIndex("id"));
                String name  = cursor.getString(cursor.getColumnIndex("name"));
                String fajr = cursor.getString(cursor.getColumnIndex("fajr_angle"));
                String isha = cursor.getString(cursor.getColumnIndex("isha_angle"));
                // The Fajr adjustment column's name begins with a space in the table, and SELECT *
                // returns it as is, so getColumnIndex gets the same leading space. The other five
                // adjustment columns have plain names.
                int fa = cursor.getInt(cursor.getColumnIndex(" manualAdjustmentFajr"));
                int sr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
                int dh = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
                int as = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
                int ma = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
                int is = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));

                str_calculation_method i = new str_calculation_method(id, name, fajr, isha, fa, sr, dh, as, ma, is);

                list.add(i);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Looks up one calculation method by id. Returns null when no row has that id, and reads only
     * the first row if several share it.
     */
    public str_calculation_method getCalculationMethodById(int id){
        str_calculation_method calculationMethod = null;

        String selectQuery = "SELECT * " +
                " FROM calculation_methods" +
                " WHERE id = ? ";

        Cursor cursor = database. rawQuery (selectQuery, new String[] { String.valueOf(id) });

        // Unlike the list version, only the first row is read, so no loop is needed.
        if (cursor .moveToFirst()) {
            int _id     = cursor.getInt(cursor.getColumnIndex("id"));
            String name  = cursor.getString(cursor.getColumnIndex("name"));
            String fajr = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha = cursor.getString(cursor.getColumnIndex("isha_angle"));
            int fa = cursor.getInt(cursor.getColumnIndex(" manualAdjustmentFajr"));
            int sr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int dh = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int as = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int ma = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int is = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));

            calculationMethod = new str_calculation_method(_id, name, fajr, isha, fa, sr, dh, as, ma, is);
        }

        cursor.close();

        return calculationMethod;
    }

    /**
     * Finds a city by exact country and city names, joined with its country and its calculation
     * method, and takes the first matching row. The comparison is a plain =, so case and stored
     * spaces must match. A city whose calculation_methods_id has no method row is dropped by the
     * inner join and gives null, just like an unknown name. The country code held in usr_city is
     * not used by the query.
     */
    public str_city getCity(str_usr_city usr_city) {

        str_city city = null;

        String country = usr_city.getCountry();
        String cn = usr_city.getCity();

        // The Fajr adjustment column is quoted because its name begins with a space. The alias
        // gives the result column a plain name, and that plain name is what getColumnIndex looks
        // up below.
        String selectQuery =
                "SELECT city.id AS city_id," +
                " city.country_id AS country_id," +
                " city.name AS city_name," +
                " city.state AS state," +
                " city.code AS code," +
                " city.calculation_methods_id AS city_method_id," +
                " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                " calculation_methods.name AS method_name," +
                " calculation_methods.fajr_angle AS fajr_angle," +
                " calculation_methods.isha_angle AS isha_angle," +
                " city.name_arabic AS name_arabic," +
                " city.latitude AS latitude," +
                " city.longitude AS longitude" +
                " FROM (city INNER JOIN country" +
                " ON city.country_id" +
                " = country.id )" +
                " INNER JOIN calculation_methods" +
                " ON city.calculation_methods_id" +
                " = calculation_methods.id" +
                " WHERE country.name = ?" +
                " AND city.name = ? ";

        // Binds the country name first and the city name second, matching the order of the two ?
        // marks in the WHERE clause.
        Cursor cursor = database. rawQuery (selectQuery, new String[] { country, cn });

        // On an empty result moveToFirst leaves the cursor after the last row, so the isAfterLast
        // test is what turns "no match" into a null return.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int city_id     = cursor.getInt(cursor.getColumnIndex("city_id"));
            int country_id  = cursor.getInt(cursor.getColumnIndex("country_id"));
            String cit = cursor.getString(cursor.getColumnIndex("city_name"));
            String state = cursor.getString(cursor.getColumnIndex("state"));
            String code = cursor.getString(cursor.getColumnIndex("code"));
            int city_method_id = cursor.getInt(cursor.getColumnIndex("city_method_id"));
            String method_name = cursor.getString(cursor.getColumnIndex("method_name"));
            String name_arabic = cursor.getString(cursor.getColumnIndex("name_arabic"));
            float latitude = (float)cursor.getFloat(cursor.getColumnIndex("latitude"));
            float longitude = (float)cursor.getFloat(cursor.getColumnIndex("longitude"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
            int ma_fajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int ma_sunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int ma_dhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int ma_asr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int ma_magrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int ma_isha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));

            city = new str_city(city_id, country_id, cit, name_arabic, state, code, latitude, longitude,
                    city_method_id, method_name, fajr_angle, isha_angle,
                    ma_fajr, ma_sunrise, ma_dhuhr, ma_asr, ma_magrib, ma_isha);

            // Moving on has no effect on the result, which is built only from the first row.
            cursor.moveToNext();
        }
        cursor.close();
        return city;
    }

    /**
     * Looks up a city in two steps. First the country name is matched with LIKE, which in SQLite
     * ignores case for ASCII letters and treats % and _ as wildcards. Then the first matching
     * country's id loads all its cities through getCity(int), and the first city whose name equals
     * cn ignoring case is returned. Returns null when no country or city matches. Cities here are
     * compared in Java, and their names are not trimmed.
     */
    public str_city getCity(String country, String cn) {

        str_city city = null;

        Cursor c = database. rawQuery ("SELECT * " +
                " FROM country" +
                " WHERE name LIKE ? ", new String[] { country });

        if (c .moveToFirst()) {
            int id     = c.getInt(c.getColumnIndex("id"));
            // Takes only the first country that the pattern matched. Any other matching countries
            // are not searched.
            List<str_city> cities = getCity(id);

            int i = 0;
            // Stops at the first match, so when two cities share a name, the one earlier in
            // getCity(int)'s result wins.
            while (city == null && i < cities.size()) {
                if (cities.get(i).getName().equalsIgnoreCase(cn)) {
                    city = cities.get(i);
                }
                i++;
            }
        }

        c.close();
        return city;
    }

    /**
     * Lists every city that has a calculation method row, each joined with its method, in the
     * order SQLite returns them. A new cursor sits before the first row, so moveToNext alone
     * visits each row from the first, and an empty table gives an empty list.
     */
    public List<str_city> getCity() {
        List<str_city> list = new ArrayList<str_city>();

        String selectQuery =
                "SELECT city.id AS idcity," +
                " city.name AS namecity," +
                " city.country_id AS country_id," +
                " calculation_methods.name AS namecalc," +
                " calculation_methods.id idcalc," +
                " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                " calculation_methods.fajr_angle AS fajr_angle," +
                " calculation_methods.isha_angle AS isha_angle," +
                " city.name_arabic AS name_arabic," +
                " city.state AS state," +
                " city.code AS code," +
                " city.latitude AS latitude," +
                " city.longitude AS longitude" +
                " FROM city" +
                " INNER JOIN calculation_methods" +
                " ON city.calculation_methods_id" +
                " = calculation_methods.id";

        Cursor cursor = database. rawQuery (selectQuery, null);

        while (cursor.moveToNext()) {
            int id     = cursor.getInt(cursor.getColumnIndex("idcity"));
            int country_id  = cursor.getInt(cursor.getColumnIndex("country_id"));
            String name  = cursor.getString(cursor.getColumnIndex("namecity"));
            String state  = cursor.getString(cursor.getColumnIndex("state"));
            String code  = cursor.getString(cursor.getColumnIndex("code"));
            int id_calc = cursor.getInt(cursor.getColumnIndex("idcalc"));
            String name_calc = cursor.getString(cursor.getColumnIndex("namecalc"));
            String name_arabic = cursor.getString(cursor.getColumnIndex("name_arabic"));
            float latitude = (float)cursor.getFloat(cursor.getColumnIndex("latitude"));
            float longitude = (float)cursor.getFloat(cursor.getColumnIndex("longitude"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
            int ma_fajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int ma_sunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int ma_dhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int ma_asr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int ma_magrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int ma_isha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));

            str_city i = new str_city(id, country_id, name, name_arabic, state, code, latitude, longitude,
                    id_calc, name_calc, fajr_angle, isha_angle, ma_fajr, ma_sunrise, ma_dhuhr, ma_asr, ma_magrib, ma_isha);

            list.add(i);
        }

        cursor.close();
        return list;
    }

    /*
     * the method that gets the cities of a country from the database
     */
    public List<str_city> getCity(int id_country) {
        // Lists the cities of one country. The country id stored in each struct is the argument,
        // because this query does not select city.country_id. An unknown id gives an empty list.
        List<str_city> list = new ArrayList<str_city>();

        String selectQuery =
                "SELECT city.id AS idcity," +
                " city.name AS namecity," +
                " calculation_methods.name AS namecalc," +
                " calculation_methods.id idcalc," +
                " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                " calculation_methods.fajr_angle AS fajr_angle," +
                " calculation_methods.isha_angle AS isha_angle," +
                " city.name_arabic AS name_arabic," +
                " city.state AS state," +
                " city.code AS code," +
                " city.latitude AS latitude," +
                " city.longitude AS longitude" +
                " FROM city" +
                " INNER JOIN calculation_methods" +
                " ON city.calculation_methods_id" +
                " = calculation_methods.id" +
                " WHERE city.country_id = ?";

        Cursor cursor = database. rawQuery (selectQuery, new String[] { String.valueOf(id_country) });

        while (cursor.moveToNext()) {
            int id     = cursor.getInt(cursor.getColumnIndex("idcity"));
            String name  = cursor.getString(cursor.getColumnIndex("namecity"));
            int id_calc = cursor.getInt(cursor.getColumnIndex("idcalc"));
            String name_calc = cursor.getString(cursor.getColumnIndex("namecalc"));
            String name_arabic = cursor.getString(cursor.getColumnIndex("name_arabic"));
            String state  = cursor.getString(cursor.getColumnIndex("state"));
            String code  = cursor.getString(cursor.getColumnIndex("code"));
            float latitude = (float)cursor.getFloat(cursor.getColumnIndex("latitude"));
            float longitude = (float)cursor.getFloat(cursor.getColumnIndex("longitude"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
            int ma_fajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int ma_sunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int ma_dhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int ma_asr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int ma_magrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int ma_isha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));

            str_city i = new str_city(id, id_country, name, name_arabic, state, code, latitude, longitude,
                    id_calc, name_calc, fajr_angle, isha_angle, ma_fajr, ma_sunrise, ma_dhuhr, ma_asr, ma_magrib, ma_isha);

            list.add(i);
        }
        cursor.close();
        return list;
    }

    /**
     * Resolves a country by LIKE on its name and returns that country's cities through
     * getCity(int), or an empty list when no country matches. Only the first matching country is
     * used, so a pattern that matches several countries returns the cities of just one.
     */
    public List<str_city> getCity (String name) {
        List<str_city> list = new ArrayList<str_city>();

        Cursor c = database. rawQuery ("SELECT * " +
                " FROM country" +
                " WHERE name LIKE ? ", new String[] { name });

        if (c .moveToFirst()) {
            int id     = c.getInt(c.getColumnIndex("id"));
            // Replaces the empty list created above with the list getCity(int) builds.
            list = getCity(id);
        }

        c.close();
        return list;
    }

    /**
     * Finds a country by LIKE on its name, joined with its calculation method, and returns the
     * first row or null. Because of LIKE, "france" also finds a stored "France", and a name
     * containing % or _ acts as a pattern.
     */
    public str_country getCountry(String name) {

        str_country country = null;

        String selectQuery =
                "SELECT country.id AS country_id," +
                " country.name AS country_name," +
                " country.ISOcountryCode AS country_iso," +
                " country.calculation_method_id AS country_calc_id," +
                " country.daylightSaving AS daylight_saving," +
                " country.continent_id AS continent_id," +
                " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                " calculation_methods.fajr_angle AS fajr_angle," +
                " calculation_methods.isha_angle AS isha_angle," +
                " calculation_methods.name AS calc_name" +
                " FROM country" +
                " INNER JOIN calculation_methods" +
                " ON country.calculation_method_id" +
                " = calculation_methods.id" +
                " WHERE country.name LIKE ?";

        // The name goes in as a bound argument, so quotes in it are not parsed as SQL. Only LIKE's
        // own wildcards apply.
        Cursor cursor = database. rawQuery (selectQuery, new String[] { name });

        // On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast is
        // what turns "no match" into a null return.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int id     = cursor.getInt(cursor.getColumnIndex("country_id"));
            String name_country = cursor.getString(cursor.getColumnIndex("country_name"));
            String iso = cursor.getString(cursor.getColumnIndex("country_iso"));
            int cm_id = cursor.getInt(cursor.getColumnIndex("country_calc_id"));
            String calc_name = cursor.getString(cursor.getColumnIndex("calc_name"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
            int ma_fajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int ma_sunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int ma_dhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int ma_asr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int ma_magrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int ma_isha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));
            int ds = cursor.getInt(cursor.getColumnIndex("daylight_saving"));
            int continent_id = cursor.getInt(cursor.getColumnIndex("continent_id"));

            country = new str_country(id, name_country, iso, cm_id, calc_name,
                            fajr_angle, isha_angle,
                            ma_fajr, ma_sunrise, ma_dhuhr, ma_asr, ma_magrib, ma_isha, ds, continent_id);

            cursor.moveToNext();
        }
        cursor.close();
        return country;
    }

    /*
     * the method that get the country from the data base
     */
    public List<str_country> getCountry() {
        // Lists every country that has a matching calculation method row. The loop works because
        // moveToFirst leaves the cursor after the last row when there are none, which gives an
        // empty list.
        List<str_country> list = new ArrayList<str_country>();

        String selectQuery =
                "SELECT country.id AS country_id," +
                " country.name AS country_name," +
                " country.ISOcountryCode AS country_iso," +
                " country.calculation_method_id AS country_calc_id," +
                " country.daylightSaving AS daylight_saving," +
                " country.continent_id AS continent_id," +
                " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                " calculation_methods.fajr_angle AS fajr_angle," +
                " calculation_methods.isha_angle AS isha_angle," +
                " calculation_methods.name AS calc_name" +
                " FROM country" +
                " INNER JOIN calculation_methods" +
                " ON country.calculation_method_id" +
                " = calculation_methods.id";

        // With no WHERE clause, a country whose calculation_method_id matches no method row is
        // left out by the inner join.
        Cursor cursor = database. rawQuery (selectQuery, null);

        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id     = cursor.getInt(cursor.getColumnIndex("country_id"));
            String name = cursor.getString(cursor.getColumnIndex("country_name"));
            String iso = cursor.getString(cursor.getColumnIndex("country_iso"));
            int cm_id = cursor.getInt(cursor.getColumnIndex("country_calc_id"));
            String calc_name = cursor.getString(cursor.getColumnIndex("calc_name"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
            int ma_fajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int ma_sunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int ma_dhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int ma_asr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int ma_magrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int ma_isha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));
            int ds = cursor.getInt(cursor.getColumnIndex("daylight_saving"));
            int continent_id = cursor.getInt(cursor.getColumnIndex("continent_id"));

            str_country i = new str_country(id, name, iso, cm_id, calc_name,
                    fajr_angle, isha_angle,
                    ma_fajr, ma_sunrise, ma_dhuhr, ma_asr, ma_magrib, ma_isha, ds, continent_id);

            list.add(i);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Runs the same query as getCountry(String) with the name fixed to "Any". It returns the row
     * stored under that name, matched ignoring case by LIKE, or null if the table has none.
     */
    public str_country getCountryAny() {

        str_country country = null;

        String countryName = "Any";
        String selectQuery =
                "SELECT country.id AS country_id," +
                " country.name AS country_name," +
                " country.ISOcountryCode AS country_iso," +
                " country.calculation_method_id AS country_calc_id," +
                " country.daylightSaving AS daylight_saving," +
                " country.continent_id AS continent_id," +
                " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                " calculation_methods.fajr_angle AS fajr_angle," +
                " calculation_methods.isha_angle AS isha_angle," +
                " calculation_methods.name AS calc_name" +
                " FROM country" +
                " INNER JOIN calculation_methods" +
                " ON country.calculation_method_id" +
                " = calculation_methods.id" +
                " WHERE country.name LIKE ?";

        // The fixed name is passed as the LIKE pattern, so a stored name like "ANY" also matches.
        Cursor cursor = database. rawQuery (selectQuery, new String[] { countryName });

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int id     = cursor.getInt(cursor.getColumnIndex("country_id"));
            String name = cursor.getString(cursor.getColumnIndex("country_name"));
            String iso = cursor.getString(cursor.getColumnIndex("country_iso"));
            int cm_id = cursor.getInt(cursor.getColumnIndex("country_calc_id"));
            String calc_name = cursor.getString(cursor.getColumnIndex("calc_name"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
            int ma_fajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int ma_sunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int ma_dhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int ma_asr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int ma_magrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int ma_isha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));
            int ds = cursor.getInt(cursor.getColumnIndex("daylight_saving"));
            int continent_id = cursor.getInt(cursor.getColumnIndex("continent_id"));

            country = new str_country(id, name, iso, cm_id, calc_name,
                    fajr_angle, isha_angle,
                    ma_fajr, ma_sunrise, ma_dhuhr, ma_asr, ma_magrib, ma_isha, ds, continent_id);

            cursor.moveToNext();
        }
        cursor.close();
        return country;
    }

    /**
     * Looks up a country by primary key and returns null for an unknown id. The id put into the
     * struct is the argument, which equals the selected row's id because of the WHERE clause.
     */
    public str_country getCountryByID(int id) {

        str_country country = null;

        String selectQuery =
                "SELECT country.id AS country_id," +
                " country.name AS country_name," +
                " country.ISOcountryCode AS country_iso," +
                " country.calculation_method_id AS country_calc_id," +
                " country.daylightSaving AS daylight_saving," +
                " country.continent_id AS continent_id," +
                " calculation_methods.' manualAdjustmentFajr' AS manualAdjustmentFajr," +
                " calculation_methods.manualAdjustmentSunrise AS manualAdjustmentSunrise," +
                " calculation_methods.manualAdjustmentDhuhr AS manualAdjustmentDhuhr," +
                " calculation_methods.manualAdjustmentAsr AS manualAdjustmentAsr," +
                " calculation_methods.manualAdjustmentMaghrib AS manualAdjustmentMaghrib," +
                " calculation_methods.manualAdjustmentIsha AS manualAdjustmentIsha," +
                " calculation_methods.fajr_angle AS fajr_angle," +
                " calculation_methods.isha_angle AS isha_angle," +
                " calculation_methods.name AS calc_name" +
                " FROM country" +
                " INNER JOIN calculation_methods" +
                " ON country.calculation_method_id" +
                " = calculation_methods.id" +
                " WHERE country.id = ?";

        // The id is bound as its decimal string, for example 12 becomes "12".
        Cursor cursor = database. rawQuery (selectQuery, new String[] { String.valueOf(id) });

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int id_country     = cursor.getInt(cursor.getColumnIndex("country_id"));
            String name = cursor.getString(cursor.getColumnIndex("country_name"));
            String iso = cursor.getString(cursor.getColumnIndex("country_iso"));
            int cm_id = cursor.getInt(cursor.getColumnIndex("country_calc_id"));
            String calc_name = cursor.getString(cursor.getColumnIndex("calc_name"));
            String fajr_angle = cursor.getString(cursor.getColumnIndex("fajr_angle"));
            String isha_angle = cursor.getString(cursor.getColumnIndex("isha_angle"));
            int ma_fajr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentFajr"));
            int ma_sunrise = cursor.getInt(cursor.getColumnIndex("manualAdjustmentSunrise"));
            int ma_dhuhr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentDhuhr"));
            int ma_asr = cursor.getInt(cursor.getColumnIndex("manualAdjustmentAsr"));
            int ma_magrib = cursor.getInt(cursor.getColumnIndex("manualAdjustmentMaghrib"));
            int ma_isha = cursor.getInt(cursor.getColumnIndex("manualAdjustmentIsha"));
            int ds = cursor.getInt(cursor.getColumnIndex("daylight_saving"));
            int continent_id = cursor.getInt(cursor.getColumnIndex("continent_id"));

            country = new str_country(id, name, iso, cm_id, calc_name,
                    fajr_angle, isha_angle,
                    ma_fajr, ma_sunrise, ma_dhuhr, ma_asr, ma_magrib, ma_isha, ds, continent_id);

            cursor.moveToNext();
        }
        cursor.close();
        return country;
    }

    /**
     * With auto-detect on, the passed city is ignored and the detected names kept in preferences
     * are looked up instead. Otherwise the passed names are used. Both paths go through the
     * exact-name getCity, so null means the names do not match stored rows exactly.
     */
    public str_city getCurrentCity(str_usr_city usr_city) {

        Preference pf = new Preference(context);

        if (pf.isAutoDetect()) {
            // The detected country code is carried into the str_usr_city, but the lookup does not
            // use it.
            return getCity(new str_usr_city(pf.getUserCountry(), pf.getUserCity(), pf.getUserCountryCode()));
        }

        return getCity(usr_city);
    }

    /**
     * The detected or chosen city, by the names kept in preferences.
     */
    public str_city getCurrentCity() {
        // Each call builds its own Preference from the stored context rather than keeping one in a
        // field.
        Preference pf = new Preference(context);

        if (pf.isAutoDetect()) {
            return getCity(new str_usr_city(pf.getUserCountry(), pf.getUserCity(), pf.getUserCountryCode()));
        }

        // Manual mode reads the separate manual country, city and code values, not the detected
        // ones.
        return getCity(new str_usr_city(pf.getUserManualCountry(), pf.getUserManualCity(), pf.getUserManualCountryCode()));
    }

    /**
     * The detected or chosen country, by the name kept in preferences.
     */
    public str_country getCurrentCountry() {
        // The chosen name goes through getCountry's LIKE lookup, so it need not match the stored
        // name's case.
        Preference pf = new Preference(context);

        return getCountry(pf.isAutoDetect() ? pf.getUserCountry() : pf.getUserManualCountry());
    }

    /**
     * The day's times for the detected or chosen city kept in preferences; null when no name is
     * kept.
     */
    public str_monthly_schedule getPrayerTimes(Calendar c) {
        Preference pf = new Preference(context);
        // Country and city are both taken from the same mode, detected or manual, so the pair is
        // never mixed across modes.
        String country = pf.isAutoDetect() ? pf.getUserCountry() : pf.getUserManualCountry();
        String cn = pf.isAutoDetect() ? pf.getUserCity() : pf.getUserManualCity();

        // The early null is returned only when both names are empty. With just one empty, the
        // query still runs, and its LIKE on an empty string matches only rows whose trimmed name
        // is empty.
        if (country.length() == 0 && cn.length() == 0) {
            return null;
        }

        return getPrayerTimes(country, cn, c);
    }

    /**
     * With auto-detect on, the detected country name from preferences is used; otherwise the
     * country of the passed city. The name then goes through getCountry's LIKE lookup, so null
     * means no country name matched.
     */
    public str_country getCurrentCountry(str_usr_city usr_city) {

        Preference pf = new Preference(context);
        String country_name;

        if (pf.isAutoDetect()) {
            country_name = pf.getUserCountry();
        } else {
            country_name = usr_city.getCountry();
        }

        return getCountry(country_name);
    }

    /**
     * Picks the location in the same way as getPrayerTimes(Calendar, DatabaseUserHandler):
     * detected names when auto-detect is on, otherwise the current city held by the user database.
     * When both names are empty it returns an empty list rather than null.
     */
    public List<str_monthly_schedule> getMonthlyPrayersTime(DatabaseUserHandler dbUsrHandler) {

        Preference pf = new Preference(context);

        // The user handler is asked for its current city in both modes, but the answer is only
        // used when auto-detect is off.
        str_usr_city usr_city = dbUsrHandler.getCurrentCity();
        String country;
        String cn;

        if (pf.isAutoDetect()) {
            country = pf.getUserCountry();
            cn = pf.getUserCity();
        } else {
            country = usr_city.getCountry();
            cn = usr_city.getCity();
        }

        List<str_monthly_schedule> list = new ArrayList<str_monthly_schedule>();
        if (country.length() == 0
                && cn.length() == 0) {
            return list;
        }
        // Hands over the chosen names; the overload checks again for both names being empty.
        return getMonthlyPrayersTime(country, cn);
    }

    /**
     * Builds a schedule starting at the first day of the current month: one entry per prayer_times
     * row of this month, in day order. If fewer than 30 entries result, rows of the next month are
     * appended until the list reaches 31 or the rows run out. Example: a month with 28 rows leaves
     * the calendar on the next month's first day, and the second query then adds days 1, 2 and 3
     * to reach 31. A 30-row month is not extended, and a 31-row month gives 31 entries.
     */
    public List<str_monthly_schedule> getMonthlyPrayersTime(String country, String cn) {
        List<str_monthly_schedule> list = new ArrayList<>();

        if (country.length() == 0
                && cn.length() == 0) {
            return list;
        }

        // pDate uses the device locale for the displayed date. day and month use English, so the
        // bound values are two-digit days such as "01" and English month names such as "March".
        // The stored month and day columns must be in these forms for rows to match.
        SimpleDateFormat pDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat day = new SimpleDateFormat("dd", Locale.ENGLISH);
        SimpleDateFormat month = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        // Only the day of the month is reset here. The time of day stays at the current moment
        // until the daylight loop sets it to midnight.
        calendar.set(Calendar.DATE, 1);


        // This first query compares trimmed names with =, so case must match, unlike the second
        // query and getPrayerTimes, which use LIKE. The day is compared with >= against the bound
        // two-digit string.
        String selectQuery =
                "SELECT * " +
                        " FROM (prayer_times INNER JOIN city" +
                        " ON prayer_times.city_id" +
                        " = city.id) " +
                        " INNER JOIN country" +
                        " ON city.country_id" +
                        " = country.id" +
                        " WHERE trim(country.name) = ?" +
                        " AND trim(city.name) = ?" +
                        " AND prayer_times.month = ?" +
                        " AND prayer_times.day >= ? " +
                        " ORDER BY prayer_times.day ASC";

        Cursor c = database. rawQuery (selectQuery, new String[] {
                                                            country,
                                                            cn,
                                                            month.format(calendar.getTime()),
                                                            day.format(calendar.getTime())});

        c.moveToFirst();

        str_monthly_schedule monthly;

        // One Preference serves every addSummerTime call in this method, so the settings offset is
        // the same for all days.
        Preference pf = new Preference(context);

        while (!c.isAfterLast()) {
            String fajr = c.getString(c.getColumnIndex("fajr"));//Fajr
            String sun = c.getString(c.getColumnIndex("shuruk"));//sun
            String dhuhr = c.getString(c.getColumnIndex("dhuhr"));//dhuhr
            String asr = c.getString(c.getColumnIndex("asr"));//asr
            String maghrib = c.getString(c.getColumnIndex("maghrib"));//maghrib
            String isha = c.getString(c.getColumnIndex("isha"));//isha
            String fajr_j = c.getString(c.getColumnIndex("fajr_jamat"));//Fajr
            String dhuhr_j = c.getString(c.getColumnIndex("dhuhr_jamat"));//dhuhr
            String asr_j = c.getString(c.getColumnIndex("asr_jamat"));//asr
            String maghrib_j = c.getString(c.getColumnIndex("magrib_jamat"));//maghrib
            String isha_j = c.getString(c.getColumnIndex("isha_jamat"));//isha

            int time_saving = c.getInt(c.getColumnIndex("daylightSaving"));
            int continent_id = c.getInt(c.getColumnIndex("continent_id"));
            // The offset restarts at zero for every row. The row's daylightSaving value is only
            // applied through the window checks below, once for each window that contains the day.
            time_saving = 0;
            // For the exact, case-sensitive names "United States" and "Tucson", no windows are
            // consulted and the offset stays 0, so only the settings offset from addSummerTime
            // applies.
            if(!(country.equals("United States") && cn.equals("Tucson"))){
                // Windows are fetched for the year of the day being built, once per row, so a
                // schedule that runs into a new year picks up that year's windows.
                List<str_daylight_saving> timeList = getDaylightSaving(continent_id,calendar.get(Calendar.YEAR));

                int current_year = calendar.get(Calendar.YEAR);
                // Both formatters use the same dd/MM/yyyy pattern. All four strings are parsed
                // before the offset is touched, so a string that fails to parse skips that window
                // entirely.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                SimpleDateFormat newd = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                for(int e = 0; e < timeList.size(); e++){
                    if(current_year == timeList.get(e).getYear()) {
                        // convert string to date
                        Calendar c1 = Calendar.getInstance();
                        Calendar c2 = Calendar.getInstance();
                        Calendar c3 = Calendar.getInstance();
                        Calendar c4 = Calendar.getInstance();
                        try {
                            Date start = df.parse(timeList.get(e).getStart());
                            Date startRef = newd.parse(timeList.get(e).getStart_ref());
                            Date end = df.parse(timeList.get(e).getEnd());
                            Date endRef = newd.parse(timeList.get(e).getEnd_ref());
                            c1.setTime(start);
                            c2.setTime(startRef);
                            c3.setTime(end);
                            c4.setTime(endRef);
                            // All five calendars are set to midnight, so the comparisons below
                            // work on whole days. The schedule calendar is changed too, and only
                            // its date is used afterwards.
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            c1.set(Calendar.HOUR_OF_DAY, 0);
                            c1.set(Calendar.MINUTE, 0);
                            c1.set(Calendar.SECOND, 0);
                            c1.set(Calendar.MILLISECOND, 0);
                            c2.set(Calendar.HOUR_OF_DAY, 0);
                            c2.set(Calendar.MINUTE, 0);
                            c2.set(Calendar.SECOND, 0);
                            c2.set(Calendar.MILLISECOND, 0);
                            c3.set(Calendar.HOUR_OF_DAY, 0);
                            c3.set(Calendar.MINUTE, 0);
                            c3.set(Calendar.SECOND, 0);
                            c3.set(Calendar.MILLISECOND, 0);
                            c4.set(Calendar.HOUR_OF_DAY, 0);
                            c4.set(Calendar.MINUTE, 0);
                            c4.set(Calendar.SECOND, 0);
                            c4.set(Calendar.MILLISECOND, 0);
                            // Start window: the day is on or after start and before start_ref.
                            // Example: with start on day 10 and start_ref on day 20 of one month,
                            // days 10 through 19 qualify and day 20 does not.
                            if (calendar.getTimeInMillis() >= c1.getTimeInMillis() && calendar.getTimeInMillis() < c2.getTimeInMillis()) {
                                // check is cleared when some window's end_ref string equals this
                                // window's start and some window's end string, possibly from
                                // another row, equals this window's start_ref. The strings are
                                // compared as text, ignoring case, and both loops stop as soon as
                                // such a pair is found.
                                Boolean check = true;
                                for(int i = 0; check && i < timeList.size(); i++){
                                    for(int j = 0; check && j < timeList.size();j++){
                                        if(timeList.get(e).getStart().equalsIgnoreCase(timeList.get(i).getEnd_ref()) && timeList.get(e).getStart_ref().equalsIgnoreCase(timeList.get(j).getEnd()) ){
                                            check = false;
                                        }
                                    }
                                }
                                if(check){
                                    // Adds the country's daylightSaving amount from the current
                                    // row. For example, an amount of 1 turns a stored "04:50" into
                                    // "05:50" when the settings offset is 0.
                                    time_saving = time_saving + c.getInt(c.getColumnIndex("daylightSaving"));
                                }
                            }
                            // End window: the day is on or after end and before end_ref. Here the
                            // amount is subtracted, so a day inside both windows of one row nets
                            // to zero.
                            if (calendar.getTimeInMillis() >= c3.getTimeInMillis() && calendar.getTimeInMillis() < c4.getTimeInMillis()) {
                                // For continent id 3 together with the country name "morocco" in
                                // any case, a day in the end window sets the whole offset to 0
                                // instead of subtracting. This discards any amount that earlier
                                // windows in the loop had added.
                                if(continent_id == 3 && country.equalsIgnoreCase("morocco")){
                                    time_saving = 0;
                                }else{
                                    time_saving = time_saving - c.getInt(c.getColumnIndex("daylightSaving"));
                                }
                            }
                        } catch (Exception ex) {
                            // A parse or column error for one window is printed, and the loop goes
                            // on with the next window.
                            ex.printStackTrace();
                        }
                    }
                }

                // Every time in the row, prayer and jamat alike, gets the same total shift. The
                // country name and the formatted calendar date label the entry.
                monthly = new str_monthly_schedule(country, pDate.format(calendar.getTime()),
                        addSummerTime(fajr, time_saving, pf),
                        addSummerTime(sun, time_saving, pf),
                        addSummerTime(dhuhr, time_saving, pf),
                        addSummerTime(asr, time_saving, pf),
                        addSummerTime(maghrib, time_saving, pf),
                        addSummerTime(isha, time_saving, pf),
                        addSummerTime(fajr_j, time_saving, pf),
                        addSummerTime(dhuhr_j, time_saving, pf),
                        addSummerTime(asr_j, time_saving, pf),
                        addSummerTime(maghrib_j, time_saving, pf),
                        addSummerTime(isha_j, time_saving, pf));
            }else{
                // Same construction with offset 0 for the exempt city.
                monthly = new str_monthly_schedule(country, pDate.format(calendar.getTime()),
                        addSummerTime(fajr,time_saving, pf),
                        addSummerTime(sun,time_saving, pf),
                        addSummerTime(dhuhr,time_saving, pf),
                        addSummerTime(asr,time_saving, pf),
                        addSummerTime(maghrib,time_saving, pf),
                        addSummerTime(isha,time_saving, pf),
                        addSummerTime(fajr_j,time_saving, pf),
                        addSummerTime(dhuhr_j,time_saving, pf),
                        addSummerTime(asr_j,time_saving, pf),
                        addSummerTime(maghrib_j,time_saving, pf),
                        addSummerTime(isha_j,time_saving, pf));
            }
            list.add(monthly);
            // The calendar moves one day per row, so the dates on the entries come from row order,
            // not from the stored day column. The stored rows must be consecutive days from day 1
            // for the dates to line up.
            calendar.add(Calendar.DATE, 1);
            c.moveToNext();
        }
        c.close();

        // fill the rest of the schedule from the following month
        if (list.size() < 30) {

            // The calendar now sits one day past the last row read, so the bound month and day
            // select the following month from that day on. If the first query found nothing, the
            // calendar is still on day 1 of the current month, and this query retries that month
            // with the case-insensitive LIKE match.
            selectQuery =
                    "SELECT * " +
                            " FROM (prayer_times INNER JOIN city" +
                            " ON prayer_times.city_id" +
                            " = city.id) " +
                            " INNER JOIN country" +
                            " ON city.country_id" +
                            " = country.id" +
                            " WHERE trim(country.name) LIKE ?" +
                            " AND trim(city.name) LIKE ?" +
                            " AND prayer_times.month = ?" +
                            " AND prayer_times.day >= ? " +
                            " ORDER BY prayer_times.day ASC";

            c = database. rawQuery (selectQuery, new String[] {
                            country, 
                            cn, 
                            month.format(calendar.getTime()), 
                            day.format(calendar.getTime() )});
            
            c.moveToFirst();

            while (!c.isAfterLast()) {
                String fajr = c.getString(c.getColumnIndex("fajr"));//Fajr
                String sun = c.getString(c.getColumnIndex("shuruk"));//sun
                String dhuhr = c.getString(c.getColumnIndex("dhuhr"));//dhuhr
                String asr = c.getString(c.getColumnIndex("asr"));//asr
                String maghrib = c.getString(c.getColumnIndex("maghrib"));//maghrib
                String isha = c.getString(c.getColumnIndex("isha"));//isha
                String fajr_j = c.getString(c.getColumnIndex("fajr_jamat"));//Fajr
                String dhuhr_j = c.getString(c.getColumnIndex("dhuhr_jamat"));//dhuhr
                String asr_j = c.getString(c.getColumnIndex("asr_jamat"));//asr
                String maghrib_j = c.getString(c.getColumnIndex("magrib_jamat"));//maghrib
                String isha_j = c.getString(c.getColumnIndex("isha_jamat"));//isha
                int time_saving = c.getInt(c.getColumnIndex("daylightSaving"));
                int continent_id = c.getInt(c.getColumnIndex("continent_id"));
                time_saving = 0;
                // The daylight rules in this loop repeat those of the first loop step for step. A
                // change to one must also be made in the other and in getPrayerTimes(String,
                // String, Calendar).
                if(!(country.equals("United States") && cn.equals("Tucson"))){
                    List<str_daylight_saving> timeList = getDaylightSaving(continent_id,calendar.get(Calendar.YEAR));

                    int current_year = calendar.get(Calendar.YEAR);
                    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    SimpleDateFormat newd = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                    for(int e = 0; e < timeList.size(); e++){
                        if(current_year == timeList.get(e).getYear()) {
                            // convert string to date
                            Calendar c1 = Calendar.getInstance();
                            Calendar c2 = Calendar.getInstance();
                            Calendar c3 = Calendar.getInstance();
                            Calendar c4 = Calendar.getInstance();
                            try {
                                Date start = df.parse(timeList.get(e).getStart());
                                Date startRef = newd.parse(timeList.get(e).getStart_ref());
                                Date end = df.parse(timeList.get(e).getEnd());
                                Date endRef = newd.parse(timeList.get(e).getEnd_ref());
                                c1.setTime(start);
                                c2.setTime(startRef);
                                c3.setTime(end);
                                c4.setTime(endRef);
                                // Setting midnight on every row is repeated work, but the calendar
                                // keeps only its date either way.
                                calendar.set(Calendar.HOUR_OF_DAY,0);
                                calendar.set(Calendar.MINUTE,0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                c1.set(Calendar.HOUR_OF_DAY, 0);
                                c1.set(Calendar.MINUTE, 0);
                                c1.set(Calendar.SECOND, 0);
                                c1.set(Calendar.MILLISECOND, 0);
                                c2.set(Calendar.HOUR_OF_DAY, 0);
                                c2.set(Calendar.MINUTE, 0);
                                c2.set(Calendar.SECOND, 0);
                                c2.set(Calendar.MILLISECOND, 0);
                                c3.set(Calendar.HOUR_OF_DAY, 0);
                                c3.set(Calendar.MINUTE, 0);
                                c3.set(Calendar.SECOND, 0);
                                c3.set(Calendar.MILLISECOND, 0);
                                c4.set(Calendar.HOUR_OF_DAY, 0);
                                c4.set(Calendar.MINUTE, 0);
                                c4.set(Calendar.SECOND, 0);
                                c4.set(Calendar.MILLISECOND, 0);
                                if (calendar.getTimeInMillis() >= c1.getTimeInMillis() && calendar.getTimeInMillis() < c2.getTimeInMillis() ) {
                                    Boolean check = true;
                                    for(int i = 0; check && i < timeList.size(); i++){
                                        for(int j = 0; check && j < timeList.size();j++){
                                            if(timeList.get(e).getStart().equalsIgnoreCase(timeList.get(i).getEnd_ref()) && timeList.get(e).getStart_ref().equalsIgnoreCase(timeList.get(j).getEnd()) ){
                                                check = false;
                                            }
                                        }
                                    }
                                    if(check) {
                                        time_saving = time_saving + c.getInt(c.getColumnIndex("daylightSaving"));
                                    }
                                }
                                if (calendar.getTimeInMillis() >= c3.getTimeInMillis() && calendar.getTimeInMillis() < c4.getTimeInMillis() ) {
                                    // Same Morocco rule as in the first loop: being in the end
                                    // window zeroes the offset instead of subtracting.
                                    if(continent_id == 3 && country.equalsIgnoreCase("morocco")){
                                        time_saving = 0;
                                    }else{
                                        time_saving = time_saving - c.getInt(c.getColumnIndex("daylightSaving"));
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // Entries added here continue the date sequence from the calendar, across the
                    // month boundary.
                    list.add(new str_monthly_schedule(country, pDate.format(calendar.getTime()),
                            addSummerTime(fajr, time_saving, pf),
                            addSummerTime(sun, time_saving, pf),
                            addSummerTime(dhuhr, time_saving, pf),
                            addSummerTime(asr, time_saving, pf),
                            addSummerTime(maghrib, time_saving, pf),
                            addSummerTime(isha, time_saving, pf),
                            addSummerTime(fajr_j, time_saving, pf),
                            addSummerTime(dhuhr_j, time_saving, pf),
                            addSummerTime(asr_j, time_saving, pf),
                            addSummerTime(maghrib_j, time_saving, pf),
                            addSummerTime(isha_j, time_saving, pf)));
                }else{
                    list.add(new str_monthly_schedule(country, pDate.format(calendar.getTime()),
                            addSummerTime(fajr,time_saving, pf),
                            addSummerTime(sun,time_saving, pf),
                            addSummerTime(dhuhr,time_saving, pf),
                            addSummerTime(asr,time_saving, pf),
                            addSummerTime(maghrib,time_saving, pf),
                            addSummerTime(isha,time_saving, pf),
                            addSummerTime(fajr_j,time_saving, pf),
                            addSummerTime(dhuhr_j,time_saving, pf),
                            addSummerTime(asr_j,time_saving, pf),
                            addSummerTime(maghrib_j,time_saving, pf),
                            addSummerTime(isha_j,time_saving, pf)));
                }
                calendar.add(Calendar.DATE, 1);
                c.moveToNext();
                // The limit is checked after each entry is added, so the list stops at 31 entries.
                if (list.size() > 30) {
                    break;
                }
            }
            c.close();
            return list;
        }

        return list;
    }

    /**
     * Returns the entry for the single day in c, or null when both names are empty or no row
     * matches. Names are matched with LIKE on trimmed stored values, so case and stored
     * surrounding spaces do not matter. Month and day are bound as an English month name and a
     * two-digit day. The daylight rules are the same as in getMonthlyPrayersTime.
     */
    public str_monthly_schedule getPrayerTimes(String country, String cn, Calendar c) {

        if (country.length() == 0
                && cn.length() == 0) {
            return null;
        }

        SimpleDateFormat pDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat day = new SimpleDateFormat("dd", Locale.ENGLISH);
        SimpleDateFormat month = new SimpleDateFormat("MMMM", Locale.ENGLISH);

        String selectQuery =
                "SELECT * " +
                " FROM (prayer_times INNER JOIN city" +
                " ON prayer_times.city_id" +
                " = city.id) " +
                " INNER JOIN country" +
                " ON city.country_id" +
                " = country.id" +
                " WHERE trim(country.name) LIKE ?" +
                " AND trim(city.name) LIKE ?" +
                " AND prayer_times.month = ?" +
                " AND prayer_times.day = ? ";

        Cursor cursor = database. rawQuery (selectQuery, new String[] {
                                                        country,
                                                        cn,
                                                        month.format(c.getTime()),
                                                        day.format(c.getTime())});

        str_monthly_schedule monthly = null;
        Preference pf = new Preference(context);

        // If LIKE matches several cities or several rows for the day, only the first row is used.
        if(cursor.moveToFirst()){

            String fajr = cursor.getString(cursor.getColumnIndex("fajr"));//Fajr
            String sun = cursor.getString(cursor.getColumnIndex("shuruk"));//sun
            String dhuhr = cursor.getString(cursor.getColumnIndex("dhuhr"));//dhuhr
            String asr = cursor.getString(cursor.getColumnIndex("asr"));//asr
            String maghrib = cursor.getString(cursor.getColumnIndex("maghrib"));//maghrib
            String isha = cursor.getString(cursor.getColumnIndex("isha"));//isha
            String fajr_j = cursor.getString(cursor.getColumnIndex("fajr_jamat"));//Fajr
            String dhuhr_j = cursor.getString(cursor.getColumnIndex("dhuhr_jamat"));//dhuhr
            String asr_j = cursor.getString(cursor.getColumnIndex("asr_jamat"));//asr
            String maghrib_j = cursor.getString(cursor.getColumnIndex("magrib_jamat"));//maghrib
            String isha_j = cursor.getString(cursor.getColumnIndex("isha_jamat"));//isha
            int time_saving = cursor.getInt(cursor.getColumnIndex("daylightSaving"));
            int continent_id = cursor.getInt(cursor.getColumnIndex("continent_id"));
            time_saving = 0;
            // The Tucson exemption compares names exactly and case-sensitively, even though the
            // query itself matched them with LIKE.
            if(!(country.equals("United States") && cn.equals("Tucson"))){
                // Windows are chosen by the continent of the matched row's country and by c's
                // year.
                List<str_daylight_saving> timeList = getDaylightSaving(continent_id,c.get(Calendar.YEAR));

                int current_year = c.get(Calendar.YEAR);
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                SimpleDateFormat newd = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                for(int e = 0; e < timeList.size(); e++){
                    if(current_year == timeList.get(e).getYear()) {
                        // convert string to date
                        Calendar c1 = Calendar.getInstance();
                        Calendar c2 = Calendar.getInstance();
                        Calendar c3 = Calendar.getInstance();
                        Calendar c4 = Calendar.getInstance();
                        try {
                            Date start = df.parse(timeList.get(e).getStart());
                            Date startRef = newd.parse(timeList.get(e).getStart_ref());
                            Date end = df.parse(timeList.get(e).getEnd());
                            Date endRef = newd.parse(timeList.get(e).getEnd_ref());
                            c1.setTime(start);
                            c2.setTime(startRef);
                            c3.setTime(end);
                            c4.setTime(endRef);

                            // This changes the caller's Calendar: once a window of that year is
                            // processed, c is left at midnight of its day after the call returns.
                            c.set(Calendar.HOUR_OF_DAY, 0);
                            c.set(Calendar.MINUTE, 0);
                            c.set(Calendar.SECOND, 0);
                            c.set(Calendar.MILLISECOND, 0);


                            c1.set(Calendar.HOUR_OF_DAY, 0);
                            c1.set(Calendar.MINUTE, 0);
                            c1.set(Calendar.SECOND, 0);
                            c1.set(Calendar.MILLISECOND, 0);

                            c2.set(Calendar.HOUR_OF_DAY, 0);
                            c2.set(Calendar.MINUTE, 0);
                            c2.set(Calendar.SECOND, 0);
                            c2.set(Calendar.MILLISECOND, 0);

                            c3.set(Calendar.HOUR_OF_DAY, 0);
                            c3.set(Calendar.MINUTE, 0);
                            c3.set(Calendar.SECOND, 0);
                            c3.set(Calendar.MILLISECOND, 0);

                            c4.set(Calendar.HOUR_OF_DAY, 0);
                            c4.set(Calendar.MINUTE, 0);
                            c4.set(Calendar.SECOND, 0);
                            c4.set(Calendar.MILLISECOND, 0);

                            // Start window test, the same half-open day range as in
                            // getMonthlyPrayersTime.
                            if (c.getTimeInMillis() >= c1.getTimeInMillis() && c.getTimeInMillis() < c2.getTimeInMillis()) {
                                Boolean check = true;
                                for (int i = 0; check && i < timeList.size(); i++) {
                                    for (int j = 0; check && j < timeList.size(); j++) {
                                        if (timeList.get(e).getStart().equalsIgnoreCase(timeList.get(i).getEnd_ref()) && timeList.get(e).getStart_ref().equalsIgnoreCase(timeList.get(j).getEnd())) {
                                            check = false;
                                        }
                                    }
                                }
                                if (check) {
                                    time_saving = time_saving + cursor.getInt(cursor.getColumnIndex("daylightSaving"));
                                }
                            }
                            // End window test. A day inside both windows of one row nets to zero,
                            // except for the Morocco rule, which zeroes the offset.
                            if (c.getTimeInMillis() >= c3.getTimeInMillis() && c.getTimeInMillis() < c4.getTimeInMillis()) {
                                if(continent_id == 3 && country.equalsIgnoreCase("morocco")){
                                    time_saving = 0;
                                }else{
                                    time_saving = time_saving - cursor.getInt(cursor.getColumnIndex("daylightSaving"));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // The entry's date is formatted from c after any midnight reset, so only c's day
                // shows in it.
                monthly = new str_monthly_schedule(country, pDate.format(c.getTime()),
                        addSummerTime(fajr, time_saving, pf),
                        addSummerTime(sun, time_saving, pf),
                        addSummerTime(dhuhr, time_saving, pf),
                        addSummerTime(asr, time_saving, pf),
                        addSummerTime(maghrib, time_saving, pf),
                        addSummerTime(isha, time_saving, pf),
                        addSummerTime(fajr_j, time_saving, pf),
                        addSummerTime(dhuhr_j, time_saving, pf),
                        addSummerTime(asr_j, time_saving, pf),
                        addSummerTime(maghrib_j, time_saving, pf),
                        addSummerTime(isha_j, time_saving, pf));
            }else{
                monthly = new str_monthly_schedule(country, pDate.format(c.getTime()),
                        addSummerTime(fajr,time_saving, pf),
                        addSummerTime(sun,time_saving, pf),
                        addSummerTime(dhuhr,time_saving, pf),
                        addSummerTime(asr,time_saving, pf),
                        addSummerTime(maghrib,time_saving, pf),
                        addSummerTime(isha,time_saving, pf),
                        addSummerTime(fajr_j,time_saving, pf),
                        addSummerTime(dhuhr_j,time_saving, pf),
                        addSummerTime(asr_j,time_saving, pf),
                        addSummerTime(maghrib_j,time_saving, pf),
                        addSummerTime(isha_j,time_saving, pf));
            }
            

        }

        cursor.close();

        return monthly;
    }


    /**
     * Picks the location in the same way as getMonthlyPrayersTime(DatabaseUserHandler), then looks
     * up the single day in c. Returns null when both names are empty or no row matches, and c may
     * be reset to midnight by the lookup.
     */
    public str_monthly_schedule getPrayerTimes(Calendar c, DatabaseUserHandler dbUsrHandler) {

        Preference pf = new Preference(context);

        // The user handler is asked in both modes, but its city is used only when auto-detect is
        // off.
        str_usr_city usr_city = dbUsrHandler.getCurrentCity();
        String country;
        String cn;

        if (pf.isAutoDetect()) {
            country = pf.getUserCountry();
            cn = pf.getUserCity();
        } else {
            country = usr_city.getCountry();
            cn = usr_city.getCity();
        }

        if (country.length() == 0
                && cn.length() == 0) {
            return null;
        }

        // Passes the caller's Calendar through, so the caller sees any time-of-day reset the
        // lookup makes.
        return getPrayerTimes(country, cn, c);
    }

    /**
     * Works like getPrayerTimes(Calendar, DatabaseUserHandler) with a Calendar for the current
     * moment, so no Calendar of the caller is changed.
     */
    public str_monthly_schedule getTodayPrayersTime(DatabaseUserHandler dbUsrHandler) {

        Preference pf = new Preference(context);

        str_usr_city usr_city = dbUsrHandler.getCurrentCity();
        String country;
        String cn;

        if (pf.isAutoDetect()) {
            country = pf.getUserCountry();
            cn = pf.getUserCity();
        } else {
            country = usr_city.getCountry();
            cn = usr_city.getCity();
        }

        if (country.length() == 0
                && cn.length() == 0) {
            return null;
        }

        // A fresh Calendar each call means "today" follows the device clock at the time of the
        // call.
        return getPrayerTimes(country, cn, Calendar.getInstance());
    }

    /**
     * Skips the preference and user-database steps. getPrayerTimes still applies its empty-names
     * check and returns null for it.
     */
    public str_monthly_schedule getTodayPrayersTime(String country, String cn) {

        return getPrayerTimes(country, cn, Calendar.getInstance());
    }

    /**
     * False before open() has run or once the database is closed. A read-only database still
     * counts as open.
     */
    public boolean isOpen() {
        return (database != null && database.isOpen());
    }

    /**
     * Requires an open database that is also not read-only.
     */
    public boolean isOpenWrite() {
        return (database != null && database.isOpen() && !database.isReadOnly());
    }
    public void open() throws SQLException {
        // Opens the database through the helper with the passphrase string given here and keeps it
        // for every query. This must come after newInstance, which loads the native libraries, and
        // before any query method.
        database = dbHelper.getWritableDatabase("DATABASE_KEY_PLACEHOLDER");
    }
    
}
