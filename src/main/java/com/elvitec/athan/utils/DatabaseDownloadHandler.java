package com.elvitec.athan.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvitec.athan.struct.str_api_sound;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound downloads: the queue of ServiceDownload (DWN_WAIT, head = the song being downloaded)
 * and the downloaded sounds listed by FragmentSoundLocal (DWN). A song is known by its long
 * version. Own database file, apart from the user database.
 */
public class DatabaseDownloadHandler {

    public enum song {
        DWN_WAIT,
        DWN
    }

    private static final String DATABASE_NAME = "db_athan_sounds";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SONG = "song";
    private static final String TABLE_SONG_ID = "song_id";
    private static final String TABLE_SONG_STATE = "song_state";
    private static final String TABLE_SONG_TITLE = "song_title";
    private static final String TABLE_SONG_LINK = "song_link";
    private static final String TABLE_SONG_SHORTVERSION = "song_shortversion";
    private static final String TABLE_SONG_LONGVERSION = "song_longversion";
    private static final String TABLE_SONG_LENGTH = "song_length";
    private static final String TABLE_SONG_FORMAT = "song_format";
    private static final String TABLE_SONG_PREMIUM = "song_premium";
    private static final String TABLE_SONG_DESCRIPTION = "song_description";

    private static DatabaseDownloadHandler databaseHandler;
    private Context context;
    private Helper dbHelper;
    private SQLiteDatabase database;

    private DatabaseDownloadHandler(Context context) {
        this.context = context.getApplicationContext();
        dbHelper = new Helper(this.context);
    }

    /**
     * One handler for the application, shared by the service and the fragments.
     */
    public static synchronized DatabaseDownloadHandler newInstance(Context context) {
        if (databaseHandler == null || databaseHandler.context != context.getApplicationContext()) {
            databaseHandler = new DatabaseDownloadHandler(context);
        }
        return databaseHandler;
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public boolean isOpenWrite() {
        return isOpen() && !database.isReadOnly();
    }

    /**
     * Songs of that state in the order they were added.
     */
    public List<str_api_sound> selectSong(song state) {
        List<str_api_sound> songs = new ArrayList<>();
        Cursor cursor = database.query(TABLE_SONG, null, TABLE_SONG_STATE + " = ?", new String[]{state.name()},
                null, null, TABLE_SONG_ID + " ASC");
        while (cursor.moveToNext()) {
            songs.add(new str_api_sound(
                    cursor.getString(cursor.getColumnIndex(TABLE_SONG_TITLE)),
                    cursor.getString(cursor.getColumnIndex(TABLE_SONG_LINK)),
                    cursor.getString(cursor.getColumnIndex(TABLE_SONG_SHORTVERSION)),
                    cursor.getString(cursor.getColumnIndex(TABLE_SONG_LONGVERSION)),
                    cursor.getString(cursor.getColumnIndex(TABLE_SONG_LENGTH)),
                    cursor.getString(cursor.getColumnIndex(TABLE_SONG_FORMAT)),
                    cursor.getString(cursor.getColumnIndex(TABLE_SONG_PREMIUM)),
                    cursor.getString(cursor.getColumnIndex(TABLE_SONG_DESCRIPTION))));
        }
        cursor.close();
        return songs;
    }

    /**
     * Adds the song to that state unless it is there already.
     */
    public void insertSong(str_api_sound sound, song state) {
        Cursor cursor = database.query(TABLE_SONG, new String[]{TABLE_SONG_ID},
                TABLE_SONG_STATE + " = ? AND " + TABLE_SONG_LONGVERSION + " = ?", new String[]{state.name(), sound.getLongversion()},
                null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        if (exists) return;

        ContentValues values = new ContentValues();
        values.put(TABLE_SONG_STATE, state.name());
        values.put(TABLE_SONG_TITLE, sound.getTitle());
        values.put(TABLE_SONG_LINK, sound.getLink());
        values.put(TABLE_SONG_SHORTVERSION, sound.getShortversion());
        values.put(TABLE_SONG_LONGVERSION, sound.getLongversion());
        values.put(TABLE_SONG_LENGTH, sound.getLength());
        values.put(TABLE_SONG_FORMAT, sound.getFormat());
        values.put(TABLE_SONG_PREMIUM, sound.getPremium());
        values.put(TABLE_SONG_DESCRIPTION, sound.getDescription());
        database.insert(TABLE_SONG, null, values);
    }

    public void removeSong(str_api_sound sound, song state) {
        database.delete(TABLE_SONG, TABLE_SONG_STATE + " = ? AND " + TABLE_SONG_LONGVERSION + " = ?",
                new String[]{state.name(), sound.getLongversion()});
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SONG + " ("
                    + TABLE_SONG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TABLE_SONG_STATE + " TEXT, "
                    + TABLE_SONG_TITLE + " TEXT, "
                    + TABLE_SONG_LINK + " TEXT, "
                    + TABLE_SONG_SHORTVERSION + " TEXT, "
                    + TABLE_SONG_LONGVERSION + " TEXT, "
                    + TABLE_SONG_LENGTH + " TEXT, "
                    + TABLE_SONG_FORMAT + " TEXT, "
                    + TABLE_SONG_PREMIUM + " TEXT, "
                    + TABLE_SONG_DESCRIPTION + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
