/*
 * Keeps a private SQLite table of the files in the private store, one row per path, mapped to and
 * from Row objects. The trash is a state, not a table: delete_time 0 means live, above 0 means
 * trashed. origin tells vault files from gallery files deleted through the app. All reads share
 * query(), which orders newest hidden first and then by id; all writes share toValues(), which
 * writes every column but the id.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The index of the private store: one row per file kept in the app's files folder, with where it
 * came from, its album, its media details and, once deleted, when it went to the trash. All values
 * reach SQL as parameters.
 */
class PrivacyIndex extends SQLiteOpenHelper {

    /** A file hidden in the vault (or deleted from it, then it is also in the trash). */
    static final int ORIGIN_VAULT = 0;
    /** A gallery file deleted to the trash: restoring puts it back in the gallery. */
    static final int ORIGIN_GALLERY = 1;

    private static final String DB_NAME = "privacy_index.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "files";

    private static final String C_ID = "_id";
    private static final String C_PATH = "path";
    private static final String C_ORIGINAL_PATH = "original_path";
    private static final String C_ALBUM = "album";
    private static final String C_ORIGIN = "origin";
    private static final String C_MEDIA_TYPE = "media_type";
    private static final String C_MIME_TYPE = "mime_type";
    private static final String C_SIZE = "size";
    private static final String C_DATE_TAKEN = "date_taken";
    private static final String C_DATE_MODIFIED = "date_modified";
    private static final String C_WIDTH = "width";
    private static final String C_HEIGHT = "height";
    private static final String C_DURATION = "duration";
    private static final String C_HIDDEN_TIME = "hidden_time";
    private static final String C_DELETE_TIME = "delete_time";

    /** One row of the index. album is null for the vault's default album. */
    static class Row {
        /**
         * Set by insert(); insertWithOnConflict gives -1 when the insert fails.
         */
        long id;
        String path;
        String originalPath;
        String album;
        /**
         * One of ORIGIN_VAULT or ORIGIN_GALLERY.
         */
        int origin;
        int mediaType;
        String mimeType;
        long size;
        long dateTaken;
        long dateModified;
        int width;
        int height;
        long duration;
        long hiddenTime;
        /**
         * 0 while the file is live; above 0 while it is in the trash.
         */
        long deleteTime;
    }

    /**
     * The database file opens on the first getWritableDatabase or getReadableDatabase call, and
     * onCreate runs only when the file does not exist yet.
     */
    PrivacyIndex(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE path is what insert's replace and findByPath's single-row answer depend on.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + C_PATH + " TEXT NOT NULL UNIQUE, "
                + C_ORIGINAL_PATH + " TEXT, "
                + C_ALBUM + " TEXT, "
                + C_ORIGIN + " INTEGER NOT NULL DEFAULT 0, "
                + C_MEDIA_TYPE + " INTEGER NOT NULL DEFAULT 1, "
                + C_MIME_TYPE + " TEXT, "
                + C_SIZE + " INTEGER NOT NULL DEFAULT 0, "
                + C_DATE_TAKEN + " INTEGER NOT NULL DEFAULT 0, "
                + C_DATE_MODIFIED + " INTEGER NOT NULL DEFAULT 0, "
                + C_WIDTH + " INTEGER NOT NULL DEFAULT 0, "
                + C_HEIGHT + " INTEGER NOT NULL DEFAULT 0, "
                + C_DURATION + " INTEGER NOT NULL DEFAULT 0, "
                + C_HIDDEN_TIME + " INTEGER NOT NULL DEFAULT 0, "
                + C_DELETE_TIME + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds row (replacing a row of the same path); its id is set. */
    void insert(Row row) {
        // With a UNIQUE path, CONFLICT_REPLACE deletes the old row of that path first, so the row
        // comes back with a new id.
        row.id = getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(row), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes every column of row to the row with its id. */
    void update(Row row) {
        // toValues has no id, so the id stays the same while every other column is overwritten,
        // nulls included.
        getWritableDatabase().update(TABLE, toValues(row), C_ID + "=?", new String[]{String.valueOf(row.id)});
    }

    void delete(Row row) {
        getWritableDatabase().delete(TABLE, C_ID + "=?", new String[]{String.valueOf(row.id)});
    }

    Row findByPath(String path) {
        if (path == null) {
            return null;
        }
        // path is unique, so there is at most one row.
        List<Row> rows = query(C_PATH + "=?", new String[]{path});
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Files in the vault (not in the trash), newest hidden first. */
    List<Row> queryVault() {
        // Gallery-origin rows only ever appear through the trash queries.
        return query(C_ORIGIN + "=? AND " + C_DELETE_TIME + "=0", new String[]{String.valueOf(ORIGIN_VAULT)});
    }

    /** Files in the vault album (null: the default album), not in the trash. */
    List<Row> queryAlbum(String album) {
        // In SQL "=?" never matches NULL, so the default album needs IS NULL.
        if (album == null) {
            return query(C_ORIGIN + "=? AND " + C_DELETE_TIME + "=0 AND " + C_ALBUM + " IS NULL",
                    new String[]{String.valueOf(ORIGIN_VAULT)});
        }
        return query(C_ORIGIN + "=? AND " + C_DELETE_TIME + "=0 AND " + C_ALBUM + "=?",
                new String[]{String.valueOf(ORIGIN_VAULT), album});
    }

    /** Vault files of album (null: default album) that are in the trash. */
    List<Row> queryTrashedOfAlbum(String album) {
        if (album == null) {
            return query(C_ORIGIN + "=? AND " + C_DELETE_TIME + ">0 AND " + C_ALBUM + " IS NULL",
                    new String[]{String.valueOf(ORIGIN_VAULT)});
        }
        return query(C_ORIGIN + "=? AND " + C_DELETE_TIME + ">0 AND " + C_ALBUM + "=?",
                new String[]{String.valueOf(ORIGIN_VAULT), album});
    }

    /** Files in the trash, most recently deleted first. */
    List<Row> queryTrash() {
        // The trash holds rows of both origins.
        List<Row> rows = query(C_DELETE_TIME + ">0", null);
        // The re-sort by delete time is stable, so rows deleted at the same time keep query's
        // hidden-time order.
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                return Long.compare(b.deleteTime, a.deleteTime);
            }
        });
        return rows;
    }

    /** Every row. */
    List<Row> queryAll() {
        return query(null, null);
    }

    private List<Row> query(String selection, String[] args) {
        List<Row> rows = new ArrayList<>();
        // Null columns means all columns. getColumnIndexOrThrow fails at once if the table lacks
        // one.
        Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null,
                C_HIDDEN_TIME + " DESC, " + C_ID + " DESC");
        try {
            while (c.moveToNext()) {
                Row r = new Row();
                r.id = c.getLong(c.getColumnIndexOrThrow(C_ID));
                r.path = c.getString(c.getColumnIndexOrThrow(C_PATH));
                r.originalPath = c.getString(c.getColumnIndexOrThrow(C_ORIGINAL_PATH));
                r.album = c.getString(c.getColumnIndexOrThrow(C_ALBUM));
                r.origin = c.getInt(c.getColumnIndexOrThrow(C_ORIGIN));
                r.mediaType = c.getInt(c.getColumnIndexOrThrow(C_MEDIA_TYPE));
                r.mimeType = c.getString(c.getColumnIndexOrThrow(C_MIME_TYPE));
                r.size = c.getLong(c.getColumnIndexOrThrow(C_SIZE));
                r.dateTaken = c.getLong(c.getColumnIndexOrThrow(C_DATE_TAKEN));
                r.dateModified = c.getLong(c.getColumnIndexOrThrow(C_DATE_MODIFIED));
                r.width = c.getInt(c.getColumnIndexOrThrow(C_WIDTH));
                r.height = c.getInt(c.getColumnIndexOrThrow(C_HEIGHT));
                r.duration = c.getLong(c.getColumnIndexOrThrow(C_DURATION));
                r.hiddenTime = c.getLong(c.getColumnIndexOrThrow(C_HIDDEN_TIME));
                r.deleteTime = c.getLong(c.getColumnIndexOrThrow(C_DELETE_TIME));
                rows.add(r);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    /**
     * The id is left out, so insert gets a fresh id and update never changes it.
     */
    private static ContentValues toValues(Row r) {
        ContentValues v = new ContentValues();
        v.put(C_PATH, r.path);
        v.put(C_ORIGINAL_PATH, r.originalPath);
        v.put(C_ALBUM, r.album);
        v.put(C_ORIGIN, r.origin);
        v.put(C_MEDIA_TYPE, r.mediaType);
        v.put(C_MIME_TYPE, r.mimeType);
        v.put(C_SIZE, r.size);
        v.put(C_DATE_TAKEN, r.dateTaken);
        v.put(C_DATE_MODIFIED, r.dateModified);
        v.put(C_WIDTH, r.width);
        v.put(C_HEIGHT, r.height);
        v.put(C_DURATION, r.duration);
        v.put(C_HIDDEN_TIME, r.hiddenTime);
        v.put(C_DELETE_TIME, r.deleteTime);
        return v;
    }
}
