/*
 * Keeps three tables in one SQLite file behind a single lazily created helper: locked package keys
 * with a name, intruder photos with the app they were taken for and a capture time, and an opacity
 * and blur per wallpaper path. Every public method is synchronized on the one instance, so calls
 * from different threads run one at a time. Each write replaces any row with the same primary key
 * instead of failing. The helper is built on the first getInstance() from the context
 * ActivityStack holds, so that context must exist before the first database call.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import entity.AppInfo2;
import entity.StyleSettings;
import model.FileItem;
import util.ActivityStack;

/**
 * The lock app's SQLite store: the locked package keys, the intruder photos and the style of each
 * custom wallpaper (keyed by its original image path).
 */
public class LockDatabase extends SQLiteOpenHelper {
    /**
     * Volatile so that a thread passing the unlocked null test in getInstance sees a fully
     * constructed helper.
     */
    private static volatile LockDatabase instance;

    private LockDatabase(Context context) {
        // Schema version 1; onCreate makes all three tables the first time the file is opened.
        super(context, "app_lock.db", null, 1);
    }

    public static LockDatabase getInstance() {
        // Double-checked: the outer test skips the lock once the helper exists, and the inner one
        // stops two threads that both saw null from building two helpers.
        if (instance == null) {
            synchronized (LockDatabase.class) {
                if (instance == null) {
                    instance = new LockDatabase(ActivityStack.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // package is the primary key, so a package is stored at most once; getLockedPackages reads
        // only this column, never name.
        db.execSQL("CREATE TABLE locked (package TEXT PRIMARY KEY, name TEXT)");
        // time is set by insertFile to the insert moment in milliseconds and is used only to order
        // getFiles.
        db.execSQL("CREATE TABLE intruder (path TEXT PRIMARY KEY, package TEXT, app_name TEXT, icon_path TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE wallpaper (path TEXT PRIMARY KEY, opacity INTEGER, blur INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized List<String> getLockedPackages() {
        List<String> packages = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading throws; an empty table gives an
        // empty list, never null.
        try (Cursor cursor = getReadableDatabase().query("locked", new String[]{"package"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        }
        return packages;
    }

    public synchronized void insert(AppInfo2 appInfo) {
        ContentValues values = new ContentValues();
        values.put("package", appInfo.getPackageName());
        values.put("name", appInfo.getName());
        // CONFLICT_REPLACE makes locking an already locked package overwrite its name rather than
        // fail, so repeated calls are harmless.
        getWritableDatabase().insertWithOnConflict("locked", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void delete(AppInfo2 appInfo) {
        // Deleting a package that is not stored changes nothing.
        getWritableDatabase().delete("locked", "package = ?", new String[]{appInfo.getPackageName()});
    }

    public synchronized void insertFile(FileItem item) {
        ContentValues values = new ContentValues();
        values.put("path", item.getPath());
        values.put("package", item.getPackageName());
        values.put("app_name", item.getAppName());
        values.put("icon_path", item.getIconPath());
        // The time is taken here, not from item, so inserting the same path again replaces the row
        // and moves it to the top of getFiles.
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("intruder", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The intruder photos, newest first. */
    public synchronized List<FileItem> getFiles() {
        List<FileItem> items = new ArrayList<>();
        // Ordering by time DESC gives newest first; time itself is not read back into the items.
        try (Cursor cursor = getReadableDatabase().query("intruder", new String[]{"path", "package", "app_name", "icon_path"}, null, null, null, null, "time DESC")) {
            while (cursor.moveToNext()) {
                FileItem item = new FileItem();
                item.setPath(cursor.getString(0));
                item.setPackageName(cursor.getString(1));
                item.setAppName(cursor.getString(2));
                item.setIconPath(cursor.getString(3));
                items.add(item);
            }
        }
        return items;
    }

    public synchronized void deleteFile(FileItem item) {
        getWritableDatabase().delete("intruder", "path = ?", new String[]{item.getPath()});
    }

    public synchronized void saveWallpaper(String path, StyleSettings settings) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("opacity", settings.getOpacity());
        values.put("blur", settings.getBlur());
        // Saving again for the same path overwrites its earlier opacity and blur.
        getWritableDatabase().insertWithOnConflict("wallpaper", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored style of the wallpaper whose original image is path, or null. */
    public synchronized StyleSettings queryWallpaperByPath(String path) {
        try (Cursor cursor = getReadableDatabase().query("wallpaper", new String[]{"opacity", "blur"}, "path = ?", new String[]{path}, null, null, null)) {
            // No row for the path gives null, which callers must check before using the settings.
            if (!cursor.moveToFirst()) {
                return null;
            }
            StyleSettings settings = new StyleSettings();
            settings.setOpacity(cursor.getInt(0));
            settings.setBlur(cursor.getInt(1));
            return settings;
        }
    }

    public synchronized void deleteWallpaper(String path) {
        getWritableDatabase().delete("wallpaper", "path = ?", new String[]{path});
    }
}
