/*
 * Manages a SQLCipher open helper over a prebuilt prayer-times database that ships in the app's
 * assets and is copied into a folder chosen by the caller. The constants name the tables and
 * columns of that copied file, and no SQL here creates them. crateDatabase first asks
 * isDatabaseExist whether folder/DB_NAME exists. When it does not, crateDatabase opens the helper
 * once so the file is created, fills it from the asset through copyDatabaseFromAssets, then
 * deletes files left under earlier database names. The constructor, the existence check and the
 * copy target all build the same folder/DB_NAME path, so they must change together.
 */
package com.elvitec.athan.db;

import android.content.Context;
import android.util.Log;

import com.elvitec.athan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabasePrayersHelper extends SQLiteOpenHelper {

    public static final String key = null;

    private final String TAG = "DatabasePrayersHelper";
    /**
     * Serves as the asset name under databases/, the target file name and the name passed when the
     * helper opens the database.
     */
    private static String DB_NAME = "database.Athan-Pro_v51.sqlite3.db";
    private final Context myContext;
    /**
     * The folder that holds the working database; it is joined with DB_NAME as folder + "/" +
     * DB_NAME.
     */
    private String path;

    // table calculation_methods
    public static final String TABLE_CALCULATION_METHODS = "calculation_methods";
        public static final String TABLE_CALCULATION_METHODS_ID = "id";
        public static final String TABLE_CALCULATION_METHODS_NAME = "name";
        public static final String TABLE_CALCULATION_METHODS_FAJR_ANGLE = "fajr_angle";
        public static final String TABLE_CALCULATION_METHODS_ISHA_ANGLE = "isha_angle";
        public static final String TABLE_CALCULATION_METHODS_MANUALADJUSTMENTFAJR = "manualAdjustmentFajr";
        public static final String TABLE_CALCULATION_METHODS_MANUALADJUSTMENTSUNRISE = "manualAdjustmentSunrise";
        public static final String TABLE_CALCULATION_METHODS_MANUALADJUSTMENTDHUHR = "manualAdjustmentDhuhr";
        public static final String TABLE_CALCULATION_METHODS_MANUALADJUSTMENTASR = "manualAdjustmentAsr";
        public static final String TABLE_CALCULATION_METHODS_MANUALADJUSTMENTMAGHRIB = "manualAdjustmentMaghrib";
        public static final String TABLE_CALCULATION_METHODS_MANUALADJUSTMENTISHA = "manualAdjustmentIsha";

    // table continent
    public static final String TABLE_CONTINENT = "continent";
        public static final String TABLE_CONTINENT_ID = "id";
        public static final String TABLE_CONTINENT_NAME = "name";

    // table Country
    public static final String TABLE_COUNTRY = "country";
        public static final String TABLE_COUNTRY_ID = "id";
        public static final String TABLE_COUNTRY_NAME = "name";
        public static final String TABLE_COUNTRY_ISO = "ISOcountryCode";
        public static final String TABLE_COUNTRY_CALCULATION_METHOD_ID = "calculation_method_id";
        public static final String TABLE_COUNTRY_CONTINENT_ID = "continent_id";
        public static final String TABLE_COUNTRY_DAYLIGHTSAVING = "daylightSaving";

    // table city
    public static final String TABLE_CITY = "city";
        public static final String TABLE_CITY_ID = "id";
        public static final String TABLE_CITY_NAME = "name";
        public static final String TABLE_CITY_NAME_ARABIC = "name_arabic";
        public static final String TABLE_CITY_CODE = "code";
        public static final String TABLE_CITY_COUNTRY_ID = "country_id";
        public static final String TABLE_CITY_STATE = "state";
        public static final String TABLE_CITY_LATITUDE = "latitude";
        public static final String TABLE_CITY_LONGITUDE = "longitude";
        public static final String TABLE_CITY_CALCULATION_METHODS_ID = "calculation_methods_id";

    // table daylight_saving
    public static final String TABLE_DAYLIGHTSAVING = "daylight_saving";
        public static final String TABLE_DAYLIGHTSAVING_ID = "id";
        public static final String TABLE_DAYLIGHTSAVING_CONTINENT_ID = "continent_id";
        public static final String TABLE_DAYLIGHTSAVING_YEAR = "year";
        public static final String TABLE_DAYLIGHTSAVING_START = "daylight_start";
        public static final String TABLE_DAYLIGHTSAVING_START_REF = "daylight_start_ref";
        public static final String TABLE_DAYLIGHTSAVING_END = "daylight_end";
        public static final String TABLE_DAYLIGHTSAVING_END_REF = "daylight_end_ref";

    // table prayer_times
    public static final String TABLE_PRAYER_TIMES = "prayer_times";
        public static final String TABLE_PRAYER_TIMES_ID = "id";
        public static final String TABLE_PRAYER_TIMES_CITY_ID = "city_id";
        public static final String TABLE_PRAYER_TIMES_MONTH = "month";
        public static final String TABLE_PRAYER_TIMES_DAY = "day";
        public static final String TABLE_PRAYER_TIMES_FAJR = "fajr";
        public static final String TABLE_PRAYER_TIMES_FAJR_JAMAT = "fajr_jamat";
        public static final String TABLE_PRAYER_TIMES_SHURUK = "shuruk";
        public static final String TABLE_PRAYER_TIMES_DHUHR = "dhuhr";
        public static final String TABLE_PRAYER_TIMES_DHUHR_JAMAT = "dhuhr_jamat";
        public static final String TABLE_PRAYER_TIMES_ASR_2 = "asr_2";
        public static final String TABLE_PRAYER_TIMES_ASR = "asr";
        public static final String TABLE_PRAYER_TIMES_ASR_JAMAT = "asr_jamat";
        public static final String TABLE_PRAYER_TIMES_MAGHRIB = "maghrib";
        /**
         * The value is spelled "magrib_jamat", unlike "maghrib" above, and queries built from this
         * constant use that exact spelling.
         */
        public static final String TABLE_PRAYER_TIMES_MAGHRIB_JAMAT = "magrib_jamat";
        public static final String TABLE_PRAYER_TIMES_ISHA = "isha";
        public static final String TABLE_PRAYER_TIMES_ISHA_JAMAT = "isha_jamat";


    /**
     * Builds the database name from the folder and DB_NAME with no cursor factory and schema
     * version 4, so the folder "/x" gives "/x/database.Athan-Pro_v51.sqlite3.db".
     */
    public DatabasePrayersHelper(Context context, String folders) {
        super(context, folders+ "/" +DB_NAME, null, 4);
        this.myContext = context;
        this.path = folders;
    }


    /**
     * Left empty because tables and rows come from the copied asset file, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Leaves the copied tables untouched, so a version change does not alter any table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes the asset bytes over folder/DB_NAME and raises Error, not Exception, for a missing
     * asset or a failed write. crateDatabase's catch of Throwable still handles both.
     */
    public void copyDatabaseFromAssets() throws Exception
    {
        Log.w(TAG, "copying database from assets...");

        // The asset path is relative to the assets root, while the target is the same file the
        // constructor opens.
        String path1 = "databases/"+DB_NAME;
        String fullPathFilename = path+ "/" +DB_NAME;
        InputStream database;
        // Only the .zip fallback sets this flag; the plain file and the .gz file both leave it
        // false.
        Boolean isZip = false;

        // Lookup order is the plain file, then the .zip archive, then the .gz file, and the first
        // one that opens wins.
        try {
            database = myContext.getAssets().open(path1);
        } catch (IOException e) {
            try {
                database = myContext.getAssets().open(path1+".zip"); // fallback on zip archive
                isZip = true;
            } catch (IOException e2) {
                try {
                    // Because isZip stays false for the .gz stream, its bytes take the plain
                    // branch below and are written as read.
                    database = myContext.getAssets().open(path1+".gz"); // fallback on gzipped file
                } catch (IOException e3) {
                    throw new Error("Missing " + path1 + " file (or .zip, .gz archive) in assets, or target folder not writable");
                }
            }
        }

        try {
            // This creates dataDir/databases with a single-level mkdir whose result is ignored.
            // The folder in path is not created here, so writing succeeds only if that folder
            // already exists.
            File pathDir = new File(myContext.getApplicationInfo().dataDir + "/databases/");
            if (!pathDir.exists()){
                pathDir.mkdir();
            }

            if (isZip) {
                // A null result is treated as an archive with no database entry and stops the copy
                // with an Error.
                ZipInputStream databaseZipFile = Utils.getFileFromZip(database);
                if (null == databaseZipFile) {
                    throw new Error("Archive is missing a SQLite database file");
                }
                Utils.writeExtractedFileToDisk(databaseZipFile, new FileOutputStream(fullPathFilename));
            } else {
                Utils.writeExtractedFileToDisk(database, new FileOutputStream(fullPathFilename));
            }

            Log.w(TAG, "database copy complete");

        } catch (IOException e) {
            throw new Error("Unable to write " + fullPathFilename + " to data directory");
        }
    }

    /**
     * Refilled with the earlier database file names on each first-time creation and read only by
     * the cleanup loop below.
     */
    private static List<String> oldDb;
    /**
     * Does nothing when folder/DB_NAME already exists, so the copy and the cleanup of old files
     * run only when that file is absent.
     */
    public void crateDatabase() throws Exception {
        if (!isDatabaseExist()) {
            // Opening the helper creates the file at folder/DB_NAME, and the copy then overwrites
            // that same file.
            getWritableDatabase(DB_NAME);
            try {
                copyDatabaseFromAssets();
            } catch (Throwable t) {
                this.close();
                new File(path + "/" + DB_NAME).delete();
                throw t;
            }

            // The current v51 name is absent from this list, so the working file is never deleted
            // here.
            oldDb = new ArrayList<>();
            oldDb.add("database.Athan-Pro_v2.sqlite3.db");
            oldDb.add("database.Athan-Pro_v6.sqlite3.db");
            oldDb.add("database.Athan-Pro_v7.sqlite3.db");
            oldDb.add("database.Athan-Pro_v10.sqlite3.db");
            oldDb.add("database.Athan-Pro_v11.sqlite3.db");
            oldDb.add("database.Athan-Pro_v12.sqlite3.db");
            oldDb.add("database.Athan-Pro_v15.sqlite3.db");
            oldDb.add("database.Athan-Pro_v16.sqlite3.db");
            oldDb.add("database.Athan-Pro_v17.sqlite3.db");
            oldDb.add("database.Athan-Pro_v22.sqlite3.db");
            oldDb.add("database.Athan-Pro_v24.sqlite3.db");
            oldDb.add("database.Athan-Pro_v25.sqlite3.db");
            oldDb.add("database.Athan-Pro_v26.sqlite3.db");
            oldDb.add("database.Athan-Pro_v27.sqlite3.db");
            oldDb.add("database.Athan-Pro_v29.sqlite3.db");
            oldDb.add("database.Athan-Pro_v30.sqlite3.db");
            oldDb.add("database.Athan-Pro_v31.sqlite3.db");
            oldDb.add("database.Athan-Pro_v32.sqlite3.db");
            oldDb.add("database.Athan-Pro_v33.sqlite3.db");
            oldDb.add("database.Athan-Pro_v34.sqlite3.db");
            oldDb.add("database.Athan-Pro_v35.sqlite3.db");
            oldDb.add("database.Athan-Pro_v36.sqlite3.db");
            oldDb.add("database.Athan-Pro_v37.sqlite3.db");
            oldDb.add("database.Athan-Pro_v38.sqlite3.db");
            oldDb.add("database.Athan-Pro_v39.sqlite3.db");
            oldDb.add("database.Athan-Pro_v40.sqlite3.db");
            oldDb.add("database.Athan-Pro_v41.sqlite3.db");
            oldDb.add("database.Athan-Pro_v42.sqlite3.db");
            oldDb.add("database.Athan-Pro_v43.sqlite3.db");
            oldDb.add("database.Athan-Pro_v44.sqlite3.db");
            oldDb.add("database.Athan-Pro_v45.sqlite3.db");
            oldDb.add("database.Athan-Pro_v46.sqlite3.db");
            oldDb.add("database.Athan-Pro_v47.sqlite3.db");
            oldDb.add("database.Athan-Pro_v48.sqlite3.db");
            oldDb.add("database.Athan-Pro_v49.sqlite3.db");
            oldDb.add("database.Athan-Pro_v50.sqlite3.db");
            // Each earlier name is looked up in three folders: the fixed
            // /data/data/<package>/databases path, the app's dataDir/databases and the caller's
            // folder. Delete results are ignored, so a file that fails to delete stays, and it is
            // not retried once the v51 file exists.
            for (int i = 0; i < oldDb.size(); i++) {
                String myPath = "/data/data/" + myContext.getPackageName() + "/databases/" + oldDb.get(i);
                File dbfile = new File(myPath);
                if (dbfile.exists()) {
                    dbfile.delete();
                }
                String myPath2 = myContext.getApplicationInfo().dataDir + "/databases/" + oldDb.get(i);
                File dbfile2 = new File(myPath2);
                if (dbfile2.exists()) {
                    dbfile2.delete();
                }
                String myPath3 = path+ "/" + oldDb.get(i);
                File dbfile3 = new File(myPath3);
                if (dbfile3.exists()) {
                    dbfile3.delete();
                }
            }
            // Releases the handle opened by getWritableDatabase. A failed copy closes it and removes the file above.
            this.close();
        }
    }

    /**
     * Checks only that the file exists, so a file of any size, even an empty one, counts as
     * present.
     */
    public boolean isDatabaseExist() {
        String myPath = path + "/" + DB_NAME;
        File dbfile = new File(myPath);
        return dbfile.exists();
    }
}
