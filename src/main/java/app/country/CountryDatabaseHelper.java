/*
 * Opens the country database from a prebuilt file. Before any readable or writable handle is
 * returned, the asset of the same name is copied into the app's database path if no file exists
 * there yet. The schema callbacks are empty, so tables come only from that copy. If the copy
 * fails, both getters return null rather than a database.
 */
package app.country;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import util.Logger;
import util.StreamUtils;

/**
 * Database helper for country/language data. Returns null on failure instead of throwing.
 */
public class CountryDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    public CountryDatabaseHelper(Context context) {
        super(context, "country_v2.db", null, 1);
        this.context = context;
    }

    private boolean copyDatabaseIfMissing() {
        File dbFile = context.getDatabasePath("country_v2.db");
        if (dbFile.exists()) return true;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open("country_v2.db");
            // Creates the databases directory first, since FileOutputStream does not create
            // missing parent folders.
            dbFile.getParentFile().mkdirs();
            out = new FileOutputStream(dbFile);
            StreamUtils.copy(in, out);
            return true;
        } catch (Exception e) {
            Logger.d("CountryDBHelper", e);
            return false;
        } finally {
            // Both streams are closed whether the copy succeeded or not; either may still be null
            // if opening the asset or the file failed.
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Both getters run the copy check on every call; once the file exists it costs a single
        // exists() test.
        if (!copyDatabaseIfMissing()) return null;
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (!copyDatabaseIfMissing()) return null;
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
