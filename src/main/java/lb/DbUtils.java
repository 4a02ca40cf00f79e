/*
 * Closes a cursor only when it exists and is still open.
 */
package lb;

import android.database.Cursor;

/**
 * Database helpers.
 */
public class DbUtils {

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
