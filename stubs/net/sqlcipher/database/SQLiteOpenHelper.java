// Stands in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper: the framework's
// android.database.sqlite.SQLiteOpenHelper does the work; the passphrase is taken and not used.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase current;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Any passphrase opens the database here, where SQLCipher fails to open an existing database
     * under a wrong key.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return wrap(helper.getWritableDatabase());
    }

    public synchronized void close() {
        helper.close();
        current = null;
    }

    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (current == null || current.db != db) {
            current = new SQLiteDatabase(db);
        }
        return current;
    }
}
