/*
 * Wraps one SQLite database from DatabaseUserHelper and gives typed reads and writes for three
 * kinds of data: saved cities, per-city daily prayer times in caller-named cache tables, and
 * tasbeeh rows that are counted per type and day. Callers get the shared instance from newInstance
 * and call open() to fetch the writable database. Only then can they use the query methods, all of
 * which work on the database field that open() sets. Cities pass through insertCity and
 * selectCities, which agree on a "___" separator inside the name column and on coordinates stored
 * as text. insertTasbeeh stamps today's date as dd-MM-yyyy in English locale, and the Today
 * methods look rows up by the same text.
 */
package com.elvitec.athan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.elvitec.athan.struct.str_monthly_schedule;
import com.elvitec.athan.struct.str_tasbeeh;
import com.elvitec.athan.struct.str_tasbeeh_count;
import com.elvitec.athan.struct.str_usr_city;
import com.elvitec.athan.util.Preference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DatabaseUserHandler {
    private final String         TAG = "DatabaseUserHandler";
    private DatabaseUserHelper   dbHelper;
    /**
     * Shared instance handed out by newInstance; close() resets it to null, so the next
     * newInstance call builds a fresh handler and helper.
     */
    private static DatabaseUserHandler databaseHelper;
    /**
     * Stays null until open() runs, and every read and write method below uses it, so open() has
     * to be called first.
     */
    private SQLiteDatabase database;
    private Context context = null;

    public DatabaseUserHandler(Context _context){
        dbHelper = new DatabaseUserHelper(_context);
        context = _context;
        Log.i(TAG,"Object created.");
    }

    /**
     * Returns the cached instance when one exists and ignores the context passed on later calls,
     * so only the first caller's context reaches the helper.
     */
    public static DatabaseUserHandler newInstance(Context _context){
        if(databaseHelper == null) {
            databaseHelper = new DatabaseUserHandler(_context);
        }
        return databaseHelper;
    }

    /**
     * Closing the helper closes the database it handed out, and clearing the static reference
     * means a later newInstance creates a new handler that needs open() again.
     */
    public void close() {
        dbHelper.close();
        databaseHelper = null;
    }

    /**
     * Returns the city with the highest order value, because selectCities sorts by order
     * descending. With no saved cities it returns a placeholder with id 0, empty strings and
     * Preference.pref_lat_lon_null for both coordinates.
     */
    public str_usr_city getCurrentCity(){
        str_usr_city city = null;
        List<str_usr_city> cities = selectCities();
        if(cities.size() == 0) {
            city =  new str_usr_city(0,"", "", "", "", 0, Preference.pref_lat_lon_null, Preference.pref_lat_lon_null);
        } else {
            city = cities.get(0);
        }
        return city;
    }

    /**
     * Insert new city into database.
     * @return  true if inserted, false if not.
     */
    public boolean insertCity(str_usr_city city) {
        // Name and translation share one column, joined by "___", and selectCities and selectCity
        // split them apart again. For example, city "Cairo" with translation "Al-Qahira" is stored
        // as "Cairo___Al-Qahira", while a null translation stores just "Cairo".
        String cityName;
        if(city.getCityTranslate() == null) {
            cityName = city.getCity();
        } else {
            cityName = city.getCity() + "___" + city.getCityTranslate();
        }

        ContentValues values = new ContentValues();
        values.put(DatabaseUserHelper.TABLE_CITY_NAME, cityName);
        values.put(DatabaseUserHelper.TABLE_CITY_COUNTRY, city.getCountry());
        values.put(DatabaseUserHelper.TABLE_CITY_COUNTRY_CODE, city.getCountryCode());
        values.put(DatabaseUserHelper.TABLE_CITY_ORDER, city.getOrder());
        // Coordinates are stored as text made by String.valueOf and are read back with
        // Float.parseFloat in the select methods.
        values.put(DatabaseUserHelper.TABLE_CITY_LAT, String.valueOf(city.getLat()));
        values.put(DatabaseUserHelper.TABLE_CITY_LON, String.valueOf(city.getLon()));

        // SQLiteDatabase.insert returns the new row id, or -1 on error, so only -1 is treated as
        // failure.
        int insertId = (int)database.insert(DatabaseUserHelper.TABLE_CITY, null, values);
        if (insertId == -1) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Insert prayer times info into database.
     * @return  true if inserted, false if not.
     */
    public boolean insertPrayer(str_monthly_schedule schedule, String city, String table) {
        // A row that already exists for this date and city counts as success, so inserting the
        // same day again through this method adds no duplicate.
        if(isExistPrayersData(schedule.getDate(), city, table)) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put(DatabaseUserHelper.TABLE_PRAYER_DATE, schedule.getDate());
        values.put(DatabaseUserHelper.TABLE_PRAYER_CITY, city);
        values.put(DatabaseUserHelper.TABLE_PRAYER_TIMES_FAJR, schedule.getFajr());
        values.put(DatabaseUserHelper.TABLE_PRAYER_TIMES_SHURUK, schedule.getSunrise());
        values.put(DatabaseUserHelper.TABLE_PRAYER_TIMES_DHUHR, schedule.getDhuhr());
        values.put(DatabaseUserHelper.TABLE_PRAYER_TIMES_ASR, schedule.getAsr());
        values.put(DatabaseUserHelper.TABLE_PRAYER_TIMES_MAGHRIB, schedule.getMaghrib());
        values.put(DatabaseUserHelper.TABLE_PRAYER_TIMES_ISHA, schedule.getIsha());

        // The caller's table name is used as given; any of the three prayer cache tables fits,
        // since they share the same columns.
        int insertId = (int)database.insert(table, null, values);
        if (insertId == -1) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Reports whether the table holds at least one row for this exact date text and city. The
     * column names prayer_date and city are written out literally and match TABLE_PRAYER_DATE and
     * TABLE_PRAYER_CITY in DatabaseUserHelper.
     */
    public boolean isExistPrayersData(String date, String city, String table) {
        // The table name is joined into the SQL text, while date and city are passed as bound
        // arguments.
        String sql = "SELECT * "
                + " FROM "+table
                + " WHERE prayer_date = ? AND city = ? "
                + " LIMIT 1";

        String[] data = new String[]{date, city};

        Cursor cursor = database.rawQuery(sql, data);
        int count = cursor.getCount();
        cursor.close();

        if(count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Insert new tasbeeh into database.
     * @return  true if inserted, false if not.
     */
    public boolean insertTasbeeh(int tasbeehType, str_tasbeeh tasbeehJson) {
        // Each call adds one row, so the number of rows for a type on a day is the count that
        // selectTasbeehByType reads back; every row also carries a Gson JSON copy of tasbeehJson.
        Gson gson = new Gson();
        // This pattern and locale match those in removeTasbeehLast, removeTasbeehToday and
        // selectTasbeehByTypeToday; if they differed, today's rows would not be found by those
        // methods.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Calendar currentDate = Calendar.getInstance();

        ContentValues values = new ContentValues();
        values.put(DatabaseUserHelper.TABLE_TASBEEH_DATE,   simpleDateFormat.format(currentDate.getTime()));
        values.put(DatabaseUserHelper.TABLE_TASBEEH_TYPE,   tasbeehType);
        values.put(DatabaseUserHelper.TABLE_TASBEEH_JSON,   gson.toJson(tasbeehJson));

        int insertId = (int)database.insert(DatabaseUserHelper.TABLE_TASBEEH, null, values);
        if (insertId == -1) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Get the current state if open SQLiteDatabase or not
     */
    public boolean isOpen() {
        return (database != null && database.isOpen());
    }

    /**
     * Get the current state if open for write SQLiteDatabase or not
     */
    public boolean isOpenWrite() {
        // True only for an open handle that also accepts writes; a null or closed database gives
        // false without touching SQLite.
        return (database != null && database.isOpen() && !database.isReadOnly());
    }

    /**
     * Open SQLiteDatabase.
     * @throws SQLException
     */
    public void open() throws SQLException {
        // getWritableDatabase creates or upgrades the file through DatabaseUserHelper on first
        // use, and it can throw when the file cannot be opened.
        database = dbHelper.getWritableDatabase();
    }

    /*
    * Remove all cities from db
    */
    public boolean removeAllCities() {
        // True only when at least one row was deleted, so an already empty table gives false.
        return database.delete(DatabaseUserHelper.TABLE_CITY, null, null) > 0;
    }

    /*
    * Remove one city
    */
    public boolean removeCity(int cityId) {
        // False when no row has this id.
        return database.delete(DatabaseUserHelper.TABLE_CITY, DatabaseUserHelper.TABLE_CITY_ID + " == ?", new String[]{String.valueOf(cityId)}) > 0;
    }


    /*
    * Remove one city
    */
    public boolean removeCity(str_usr_city city) {
        return removeCity(city.getId());
    }


    /**
     * Finds the sixth city in order-descending ranking and deletes by id up to it. For example,
     * with ids 1 to 7 whose order equals their id, the ranking is 7,6,5,4,3,2,1; offset 5 picks id
     * 2, and ids 1 and 2 are deleted, leaving five rows.
     */
    public boolean removeCity5() {
        int cityOff5 = -1;
        Cursor cursor = database.rawQuery("SELECT "+ DatabaseUserHelper.TABLE_CITY_ID+" "
                + " FROM " + DatabaseUserHelper.TABLE_CITY
                + " ORDER BY "+ DatabaseUserHelper.TABLE_CITY_ORDER + " DESC "
                + " LIMIT 1 OFFSET 5 ", new String[] {});

        // With fewer than six cities the cursor is empty, cityOff5 stays -1 and nothing is
        // deleted.
        if (cursor.moveToFirst()) {
            cityOff5 = cursor.getInt(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_ID));
        }
        cursor.close();

        if(cityOff5 == -1)
            return false;

        // Deletion is by id rather than by order, so every row whose id is at most the sixth row's
        // id is removed, whatever its rank.
        return database.delete(DatabaseUserHelper.TABLE_CITY, DatabaseUserHelper.TABLE_CITY_ID + " <= ?", new String[]{String.valueOf(cityOff5)}) > 0;
    }


    /*
    * Remove all Tasbeeh by type and date
    */
    public boolean removeTasbeeh(int tasbeehType, String date) {
        // Deletes every row of this type whose stored date text equals date exactly, which for
        // rows from insertTasbeeh is the dd-MM-yyyy form.
        return database.delete(DatabaseUserHelper.TABLE_TASBEEH,    DatabaseUserHelper.TABLE_TASBEEH_TYPE + " == ? AND "+DatabaseUserHelper.TABLE_TASBEEH_DATE+" == ? ",
                new String[]{
                        String.valueOf(tasbeehType),
                        date
                }) > 0;
    }

    public boolean removeTasbeehLast(int tasbeehType) {
        int count = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Calendar currentDate = Calendar.getInstance();

        // Picks the newest row by id for this type on today's date, so each call removes one row
        // from today's count.
        Cursor cursor = database.rawQuery("SELECT "+ DatabaseUserHelper.TABLE_TASBEEH_ID+" "
                + " AS " + DatabaseUserHelper.TABLE_TASBEEH_ID
                + " FROM " + DatabaseUserHelper.TABLE_TASBEEH
                + " WHERE " +DatabaseUserHelper.TABLE_TASBEEH_TYPE+" = ? AND " + DatabaseUserHelper.TABLE_TASBEEH_DATE+" = ? "
                + " ORDER BY "+ DatabaseUserHelper.TABLE_TASBEEH_ID + " DESC "
                + " LIMIT 1", new String[] {
                String.valueOf(tasbeehType),
                simpleDateFormat.format(currentDate.getTime())
        });

        cursor.moveToFirst();
        // The count check covers the empty case, where moveToFirst has no row to point at and no
        // delete runs; count stays 0 and the method returns false.
        if (cursor.getCount() != 0) {
            int id = cursor.getInt(cursor.getColumnIndex(DatabaseUserHelper.TABLE_TASBEEH_ID));

            count = database.delete(DatabaseUserHelper.TABLE_TASBEEH,
                    DatabaseUserHelper.TABLE_TASBEEH_ID + " == ? ",
                    new String[]{String.valueOf(id)});
        }

        cursor.close();
        return count != 0;
    }

    /*
    * Remove today's Tasbeeh by type
    */
    public boolean removeTasbeehToday(int tasbeehType) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Calendar currentDate = Calendar.getInstance();

        return removeTasbeeh(tasbeehType, simpleDateFormat.format(currentDate.getTime()));
    }

    /**
     * Reads every saved city, highest order value first, and rebuilds each object from the stored
     * text columns.
     */
    public List<str_usr_city> selectCities() {
        List<str_usr_city> cities = new ArrayList<str_usr_city>();

        Cursor cursor = database.rawQuery("SELECT *  "
                + " FROM " + DatabaseUserHelper.TABLE_CITY
                + " ORDER BY "+ DatabaseUserHelper.TABLE_CITY_ORDER + " DESC", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String cityName             = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_NAME));
            String cityLat              = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_LAT));
            String cityLon              = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_LON));
            String cityCountry          = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_COUNTRY));
            String cityCountryCode      = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_COUNTRY_CODE));
            int    cityId               = cursor.getInt(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_ID));
            int    cityOrder            = cursor.getInt(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_ORDER));

            str_usr_city city = null;
            // Java's split drops trailing empty strings, so both "Cairo" and "Cairo___" give one
            // part and a null translation. A name with more than one separator keeps only its
            // first two parts.
            String[] split = cityName.split("___");
            if(split.length == 1) {
                city = new str_usr_city(
                        cityId, cityCountry, split[0] , null , cityCountryCode, cityOrder, Float.parseFloat(cityLat), Float.parseFloat(cityLon)
                );
            } else {
                city = new str_usr_city(
                        cityId, cityCountry, split[0], split[1] , cityCountryCode, cityOrder, Float.parseFloat(cityLat), Float.parseFloat(cityLon)
                );
            }

            cities.add(city);
            cursor.moveToNext();
        }
        cursor.close();
        return cities;
    }

    /**
     * Offset 0 gives the same city as getCurrentCity. The offset is joined into the SQL text, and
     * the method returns null when it points past the last row.
     */
    public str_usr_city selectCity(int offset) {
        str_usr_city city = null;

        String sql = "SELECT *  "
                + " FROM " + DatabaseUserHelper.TABLE_CITY
                + " ORDER BY "+ DatabaseUserHelper.TABLE_CITY_ORDER + " DESC"
                + " LIMIT 1 OFFSET "+offset+" ";

        Cursor cursor = database.rawQuery(sql, null);

        cursor.moveToFirst();
        // LIMIT 1 means this loop body runs at most once.
        while (!cursor.isAfterLast()) {

            String cityName             = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_NAME));
            String cityLat              = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_LAT));
            String cityLon              = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_LON));
            String cityCountry          = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_COUNTRY));
            String cityCountryCode      = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_COUNTRY_CODE));
            int    cityId               = cursor.getInt(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_ID));
            int    cityOrder            = cursor.getInt(cursor.getColumnIndex(DatabaseUserHelper.TABLE_CITY_ORDER));

            String[] split = cityName.split("___");
            if(split.length == 1) {
                city = new str_usr_city(
                        cityId, cityCountry, split[0] , null , cityCountryCode, cityOrder, Float.parseFloat(cityLat), Float.parseFloat(cityLon)
                );
            } else {
                city = new str_usr_city(
                        cityId, cityCountry, split[0], split[1] , cityCountryCode, cityOrder, Float.parseFloat(cityLat), Float.parseFloat(cityLon)
                );
            }

            cursor.moveToNext();
        }
        cursor.close();

        return city;
    }


    /**
     * Returns null when no row matches the exact date text and city; the first constructor
     * argument is always the literal "none".
     */
    public str_monthly_schedule selectPrayersTimeByDate(String date, String city, String table) {
        str_monthly_schedule schedule = null;

        String sql = "SELECT *  "
                + " FROM " + table
                + " WHERE prayer_date = ? AND city = ? "
                + " LIMIT 1";

        Cursor cursor = database.rawQuery(sql, new String[] {date, city});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String dateDaily            = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_DATE));
            String fajr                 = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_TIMES_FAJR));
            String shuruk               = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_TIMES_SHURUK));
            String duhr                 = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_TIMES_DHUHR));
            String asr                  = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_TIMES_ASR));
            String maghrib              = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_TIMES_MAGHRIB));
            String isha                 = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_TIMES_ISHA));

            schedule = new str_monthly_schedule("none",
                    dateDaily,
                    fajr,
                    shuruk,
                    duhr,
                    asr,
                    maghrib,
                    isha
            );

            cursor.moveToNext();
        }
        cursor.close();

        return schedule;
    }


    /**
     * The LIKE pattern date + "%" matches rows whose date text begins with the given string, so
     * passing a leading part of the stored date form selects every day that shares it. The result
     * is capped at 100 rows, and the query has no ORDER BY, so it sets no row order.
     */
    public List<str_monthly_schedule> selectPrayersTimeMonth(String date, String city, String table) {
        List<str_monthly_schedule> schedule = new ArrayList<>();
        str_monthly_schedule temp;

        String sql = "SELECT *  "
                + " FROM " + table
                + " WHERE prayer_date LIKE ? AND city = ? "
                + " LIMIT 100";

        Cursor cursor = database.rawQuery(sql, new String[] {date+"%", city});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String dateDaily            = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_DATE));
            String fajr                 = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_TIMES_FAJR));
            String shuruk               = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_TIMES_SHURUK));
            String duhr                 = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_TIMES_DHUHR));
            String asr                  = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_TIMES_ASR));
            String maghrib              = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_TIMES_MAGHRIB));
            String isha                 = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_PRAYER_TIMES_ISHA));

            temp = new str_monthly_schedule("none",
                    dateDaily,
                    fajr,
                    shuruk,
                    duhr,
                    asr,
                    maghrib,
                    isha
            );

            schedule.add(temp);
            cursor.moveToNext();
        }
        cursor.close();

        return schedule;
    }

    /*
    * Get Tasbeeh count by type and date
    * return str_tasbeeh_count
    */
    public str_tasbeeh_count selectTasbeehByType(int tasbeehType, String date) {
        // This default, with count 0 and a null payload, is returned when no row matches the type
        // and date.
        str_tasbeeh_count tasbeeh = new str_tasbeeh_count(0, tasbeehType, date, null);
        // Counts the rows for one type and date; grouping by date inside a single date gives at
        // most one result row. json is a bare column in an aggregate query, so SQLite takes it
        // from one of the grouped rows.
        Cursor cursor = database.rawQuery("SELECT count("+ DatabaseUserHelper.TABLE_TASBEEH_ID+") "
                + " AS tas_count, " + DatabaseUserHelper.TABLE_TASBEEH_JSON+" AS json "
                + " FROM " + DatabaseUserHelper.TABLE_TASBEEH
                + " WHERE " +DatabaseUserHelper.TABLE_TASBEEH_TYPE+" = ? AND "+DatabaseUserHelper.TABLE_TASBEEH_DATE+" == ? "
                + " GROUP BY "+DatabaseUserHelper.TABLE_TASBEEH_DATE
                + " ORDER BY "+ DatabaseUserHelper.TABLE_TASBEEH_ID + " DESC ", new String[] {
                String.valueOf(tasbeehType),
                date
        });

        if (cursor.moveToFirst()) {
            Gson gson = new Gson();
            int tasCount       = cursor.getInt(cursor.getColumnIndex("tas_count"));
            String tasJson     = cursor.getString(cursor.getColumnIndex("json"));
            // Gson turns the stored JSON of insertTasbeeh back into a str_tasbeeh.
            tasbeeh = new str_tasbeeh_count(tasCount, tasbeehType, date, gson.fromJson(tasJson, str_tasbeeh.class));
        }

        cursor.close();

        return tasbeeh;
    }

    /*
    * Get today's Tasbeeh count by type
    * return str_tasbeeh_count
    */
    public str_tasbeeh_count selectTasbeehByTypeToday(int tasbeehType) {
        // Uses the same dd-MM-yyyy English-locale text that insertTasbeeh writes, so it counts
        // only rows stamped today.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Calendar currentDate = Calendar.getInstance();

        return selectTasbeehByType(tasbeehType, simpleDateFormat.format(currentDate.getTime()));
    }


    /*
    * Get all Tasbeeh with type and date
    * return List[str_tasbeeh_count]
    */
    public List<str_tasbeeh_count> selectTasbeehOrderDate() {
        List<str_tasbeeh_count> list = new ArrayList<str_tasbeeh_count>();
        
        // Returns one entry per type and date pair, up to 200 groups, each with its row count and
        // one row's JSON. The descending sort uses the id value SQLite takes from each group.
        Cursor cursor = database.rawQuery("SELECT count("+ DatabaseUserHelper.TABLE_TASBEEH_ID+") "
                + " AS tas_count, " + DatabaseUserHelper.TABLE_TASBEEH_JSON+" AS json, " + DatabaseUserHelper.TABLE_TASBEEH_TYPE+" AS "+DatabaseUserHelper.TABLE_TASBEEH_TYPE+", " + DatabaseUserHelper.TABLE_TASBEEH_DATE+" AS "+DatabaseUserHelper.TABLE_TASBEEH_DATE+" "
                + " FROM " + DatabaseUserHelper.TABLE_TASBEEH
                + " GROUP BY "+DatabaseUserHelper.TABLE_TASBEEH_TYPE+", "+DatabaseUserHelper.TABLE_TASBEEH_DATE
                + " ORDER BY "+ DatabaseUserHelper.TABLE_TASBEEH_ID + " DESC "
                + " LIMIT 200", null);

        // On an empty table, moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        Gson gson = new Gson();
        while (!cursor.isAfterLast()) {
            String tasDate     = cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_TASBEEH_DATE));
            int    tasType     = cursor.getInt(cursor.getColumnIndex(DatabaseUserHelper.TABLE_TASBEEH_TYPE));
            int    tasCount    = cursor.getInt(cursor.getColumnIndex("tas_count"));
            String tasJson     = cursor.getString(cursor.getColumnIndex("json"));

            list.add(new str_tasbeeh_count(
                    tasCount,
                    tasType,
                    tasDate, gson.fromJson(tasJson, str_tasbeeh.class)
            ));
            cursor.moveToNext();
        }
        cursor.close();
        
        return list;
    }

    /*
    * Update city order
    * return boolean
    */
    public boolean updateCity(int cityID, int order) {
        // Changes only the order column, which sets the ranking used by selectCities, selectCity,
        // getCurrentCity and removeCity5.
        ContentValues values = new ContentValues();
        values.put(DatabaseUserHelper.TABLE_CITY_ORDER, order);

        // True only when a row with this id existed and was updated.
        return database.update(DatabaseUserHelper.TABLE_CITY, values, DatabaseUserHelper.TABLE_CITY_ID + " == ?", new String[]{String.valueOf(cityID)}) > 0;
    }

    /*
    * Update city order
    * return boolean
    */
    public boolean updateCity(str_usr_city city) {
        return updateCity(city.getId(), city.getOrder());
    }
}
