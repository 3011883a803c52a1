// Stands in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: hands every call on to the
// framework's android.database.sqlite.SQLiteDatabase (no encryption; there are no native libraries).
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

    /** Type of the factory argument of SQLiteOpenHelper; callers pass null. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; the framework's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new FrameworkCursor(db.rawQuery(sql, selectionArgs));
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    private static class FrameworkCursor extends CursorWrapper implements Cursor {
        FrameworkCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
