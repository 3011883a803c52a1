/*
 * Defines the schema of the app's local SQLite file: a city table, a tasbeeh table and three
 * prayer-time cache tables with identical columns. It exposes their table and column names as
 * public constants that DatabaseUserHandler uses to build its queries. SQLiteOpenHelper calls
 * onCreate for a new file and onUpgrade when the stored version is below DATABASE_VERSION.
 * onUpgrade drops only the tables selected by version thresholds and then reuses onCreate, whose
 * IF NOT EXISTS statements leave surviving tables and their rows untouched.
 */
package com.elvitec.athan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseUserHelper extends SQLiteOpenHelper {

    private final String TAG = "DatabaseUserHelper";

    /* Database Info */
    private static final String   DATABASE_NAME     = "db_athan_download";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * file. A table whose columns change has to be dropped there, because CREATE TABLE IF NOT
     * EXISTS skips a table that already exists.
     */
    private static final int      DATABASE_VERSION  = 14;


    public static final String TABLE_CITY            = "city";

    public static final String TABLE_CITY_ID            = "city_id";
    public static final String TABLE_CITY_NAME          = "city_name";
    public static final String TABLE_CITY_COUNTRY       = "city_country";
    public static final String TABLE_CITY_COUNTRY_CODE  = "city_country_code";
    /**
     * Integer ranking value; the handler's city queries sort on it in descending order.
     */
    public static final String TABLE_CITY_ORDER         = "city_order";
    /**
     * Latitude and longitude are TEXT columns, written with String.valueOf and parsed back as
     * floats by the handler.
     */
    public static final String TABLE_CITY_LAT           = "city_lat";
    public static final String TABLE_CITY_LON           = "city_lon";


    public static final String TABLE_TASBEEH        = "tashbeeh";

    public static final String TABLE_TASBEEH_ID     = "tashbeeh_id";
    /**
     * Holds dates as text, which the handler writes as dd-MM-yyyy, so lookups compare strings
     * exactly.
     */
    public static final String TABLE_TASBEEH_DATE   = "tashbeeh_date";
    public static final String TABLE_TASBEEH_JSON   = "tashbeeh_json";
    public static final String TABLE_TASBEEH_TYPE   = "tashbeeh_type";


    public static final String TABLE_PRAYERS_CACHE_TURKEY = "prayers_cache_turkey";
    public static final String TABLE_PRAYERS_CACHE_MALAYSIA = "prayers_cache_malaysia";
    public static final String TABLE_PRAYERS_CACHE_INDONESIA = "prayers_cache_indonesia";
    public static final String TABLE_PRAYER_CACHE_ID = "prayer_id";
    /**
     * Together with the city column, the prayer date is the key that the handler checks before
     * inserting and uses for lookups.
     */
    public static final String TABLE_PRAYER_DATE = "prayer_date";
    public static final String TABLE_PRAYER_CITY = "city";
    public static final String TABLE_PRAYER_TIMES_FAJR = "fajr";
    public static final String TABLE_PRAYER_TIMES_SHURUK = "shuruk";
    public static final String TABLE_PRAYER_TIMES_DHUHR = "dhuhr";
    public static final String TABLE_PRAYER_TIMES_ASR = "asr";
    public static final String TABLE_PRAYER_TIMES_MAGHRIB = "maghrib";
    public static final String TABLE_PRAYER_TIMES_ISHA = "isha";


    // Database creation sql statement
    private static final String CREATE_TABLE_CITY = "CREATE TABLE IF NOT EXISTS " + TABLE_CITY
            + " ("
            + TABLE_CITY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TABLE_CITY_COUNTRY + " TEXT, "
            + TABLE_CITY_COUNTRY_CODE + " TEXT, "
            + TABLE_CITY_NAME + " TEXT, "
            + TABLE_CITY_LAT + " TEXT, "
            + TABLE_CITY_LON + " TEXT, "

            + TABLE_CITY_ORDER + " INTEGER "
            + ")";

    /**
     * One row per counted tasbeeh; the handler derives counts by grouping these rows by type and
     * date.
     */
    private static final String CREATE_TABLE_TASBEEH = "CREATE TABLE IF NOT EXISTS " + TABLE_TASBEEH
            + " ("
            + TABLE_TASBEEH_ID      + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TABLE_TASBEEH_DATE    + " TEXT, "
            + TABLE_TASBEEH_JSON    + " TEXT, "
            + TABLE_TASBEEH_TYPE    + " INTEGER "
            + ")";


    /**
     * All three cache tables share this column layout, so handler methods that take a table name
     * work with any of them.
     */
    private static final String CREATE_TABLE_PRAYERS_CACHE_TURKEY = "CREATE TABLE IF NOT EXISTS " + TABLE_PRAYERS_CACHE_TURKEY
            + " ("
            + TABLE_PRAYER_CACHE_ID       + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TABLE_PRAYER_DATE           + " TEXT, "
            + TABLE_PRAYER_CITY           + " TEXT, "
            + TABLE_PRAYER_TIMES_FAJR     + " TEXT, "
            + TABLE_PRAYER_TIMES_SHURUK   + " TEXT, "
            + TABLE_PRAYER_TIMES_DHUHR    + " TEXT, "
            + TABLE_PRAYER_TIMES_ASR      + " TEXT, "
            + TABLE_PRAYER_TIMES_MAGHRIB  + " TEXT, "
            + TABLE_PRAYER_TIMES_ISHA     + " TEXT "
            + ")";

    private static final String CREATE_TABLE_PRAYERS_CACHE_INDONESIA = "CREATE TABLE IF NOT EXISTS " + TABLE_PRAYERS_CACHE_INDONESIA
            + " ("
            + TABLE_PRAYER_CACHE_ID       + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TABLE_PRAYER_DATE           + " TEXT, "
            + TABLE_PRAYER_CITY           + " TEXT, "
            + TABLE_PRAYER_TIMES_FAJR     + " TEXT, "
            + TABLE_PRAYER_TIMES_SHURUK   + " TEXT, "
            + TABLE_PRAYER_TIMES_DHUHR    + " TEXT, "
            + TABLE_PRAYER_TIMES_ASR      + " TEXT, "
            + TABLE_PRAYER_TIMES_MAGHRIB  + " TEXT, "
            + TABLE_PRAYER_TIMES_ISHA     + " TEXT "
            + ")";

    private static final String CREATE_TABLE_PRAYERS_CACHE_MALAYSIA = "CREATE TABLE IF NOT EXISTS " + TABLE_PRAYERS_CACHE_MALAYSIA
            + " ("
            + TABLE_PRAYER_CACHE_ID       + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TABLE_PRAYER_DATE           + " TEXT, "
            + TABLE_PRAYER_CITY           + " TEXT, "
            + TABLE_PRAYER_TIMES_FAJR     + " TEXT, "
            + TABLE_PRAYER_TIMES_SHURUK   + " TEXT, "
            + TABLE_PRAYER_TIMES_DHUHR    + " TEXT, "
            + TABLE_PRAYER_TIMES_ASR      + " TEXT, "
            + TABLE_PRAYER_TIMES_MAGHRIB  + " TEXT, "
            + TABLE_PRAYER_TIMES_ISHA     + " TEXT "
            + ")";

    public DatabaseUserHelper(Context context){
        // Passing a null cursor factory makes SQLite use its default cursors; the version argument
        // drives the choice between onCreate and onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.i(TAG,"Object created.");
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        Log.i("onCreate", "!!!");
        db.execSQL(CREATE_TABLE_CITY);
        db.execSQL(CREATE_TABLE_TASBEEH);
        db.execSQL(CREATE_TABLE_PRAYERS_CACHE_TURKEY);
        db.execSQL(CREATE_TABLE_PRAYERS_CACHE_INDONESIA);
        db.execSQL(CREATE_TABLE_PRAYERS_CACHE_MALAYSIA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseUserHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Each threshold drops the tables selected for versions below it. From version 12 only the
        // city table is dropped, since 12 is below 13. From version 10 all three caches and the
        // city table are dropped, and the tasbeeh table is kept because 10 is not below 7.
        if(oldVersion < 5) {
            db.execSQL("Drop table if exists " + TABLE_CITY);
        }
        if(oldVersion < 7) {
            db.execSQL("Drop table if exists " + TABLE_TASBEEH);
        }
        if(oldVersion < 11) {
            db.execSQL("Drop table if exists " + TABLE_PRAYERS_CACHE_TURKEY);
            db.execSQL("Drop table if exists " + TABLE_PRAYERS_CACHE_INDONESIA);
            db.execSQL("Drop table if exists " + TABLE_PRAYERS_CACHE_MALAYSIA);
        }
        if(oldVersion < 12) {
            // When the step above already ran, this table is gone, and IF EXISTS keeps this second
            // drop harmless.
            db.execSQL("Drop table if exists " + TABLE_PRAYERS_CACHE_MALAYSIA);
        }
        if(oldVersion < 13) {
            db.execSQL("Drop table if exists " + TABLE_CITY);
        }
        // Recreates whatever was dropped; surviving tables are skipped, so an upgrade from version
        // 13 changes nothing.
        onCreate(db);
    }
}
