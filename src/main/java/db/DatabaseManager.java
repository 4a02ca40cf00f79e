/*
 * Reference-counts one SQLiteDatabase from the helper so several callers share it; openCount is
 * the number of callers still holding it. Both methods are synchronized, so the count and the
 * reference always change together.
 */
package db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open database among callers: each openDatabase() is paired with a closeDatabase(),
 * and the database is closed when the last user closes it.
 */
public class DatabaseManager {

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    public DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** May return null when the helper cannot open the database. */
    public synchronized SQLiteDatabase openDatabase() {
        // Opens anew when nobody holds the database or it was closed elsewhere; the count restarts
        // at zero so earlier holders no longer keep it open.
        if (openCount == 0 || database == null || !database.isOpen()) {
            database = helper.getReadableDatabase();
            openCount = 0;
        }
        openCount++;
        return database;
    }

    public synchronized void closeDatabase() {
        // A close without a matching open cannot drive the count below zero.
        if (openCount > 0) {
            openCount--;
        }
        if (openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }
}
