/*
 * Keeps the gallery and vault options in one named preferences file through the inherited get, put
 * and remove helpers. Each getter supplies the default that is read until something is written.
 * One lazily created shared instance serves the whole process. Sort orders and favourites use keys
 * built from a fixed prefix plus the list type or file path, so every list and every file gets its
 * own entry.
 */
package util;

import prefs.BasePreferences;

/**
 * The gallery's and vault's settings, kept in their own preferences file. Setters of values that
 * util.Constants mirrors (keep days, column count) update the mirror too.
 */
public class Settings extends BasePreferences {

    private static final String FILE_NAME = "gallery_settings";
    private static final String KEY_TRASH_KEEP_DAYS = "trash_keep_days";
    private static final String KEY_VIDEO_ALBUM_GROUPED = "video_album_grouped";
    private static final String KEY_ALBUM_LIST_MODE = "album_list_mode";
    private static final String KEY_SHOW_SIZE = "show_size";
    private static final String KEY_SHOW_DESCRIPTION = "show_description";
    private static final String KEY_SHOW_TITLE = "show_title";
    private static final String KEY_PRIVACY_SORT_TYPE = "privacy_sort_type";
    private static final String KEY_COLUMN_COUNT = "column_count";
    private static final String KEY_VIEW_MODE = "view_mode";
    private static final String KEY_SECURITY_TIP_CLOSE_COUNT = "security_tip_close_count";
    private static final String KEY_PASSWORD_LOCK = "password_lock_enabled";
    private static final String KEY_FINGERPRINT_LOCK = "fingerprint_lock_enabled";
    private static final String KEY_FAVORITE_PREFIX = "favorite:";
    private static final String KEY_SORT_TYPE_PREFIX = "sort_type_";

    /** Sort the vault's albums by name. */
    public static final int SORT_BY_ALBUM = 1;
    /** Sort the vault's albums by the time their newest file was hidden. */
    public static final int SORT_BY_PRIVACY_TIME = 2;

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object, not a half-constructed one.
     */
    private static volatile Settings instance;

    private Settings() {
        super(FILE_NAME);
    }

    public static Settings getInstance() {
        // The unlocked first check avoids locking once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (Settings.class) {
                if (instance == null) {
                    instance = new Settings();
                }
            }
        }
        return instance;
    }

    /** Days a file stays in the trash before it is deleted forever; -1 keeps it until deleted. */
    public int getTrashKeepDays() {
        // Reads 30 until a value has been stored.
        return getInt(KEY_TRASH_KEEP_DAYS, 30);
    }

    public void setTrashKeepDays(int days) {
        putInt(KEY_TRASH_KEEP_DAYS, days);
        // Only this setter updates the mirror. The stored days and Constants.trashKeepDays
        // therefore match only when the value is changed through here.
        Constants.trashKeepDays = days;
    }

    /** Whether the video album shows its videos grouped by album (true) or as one list. */
    public boolean isVideoAlbumGrouped() {
        // Reads true until changed, so a fresh install groups videos by album.
        return getBoolean(KEY_VIDEO_ALBUM_GROUPED, true);
    }

    public void setVideoAlbumGrouped(boolean grouped) {
        putBoolean(KEY_VIDEO_ALBUM_GROUPED, grouped);
    }

    /** Whether album pages list their albums in rows instead of a grid. */
    public boolean isAlbumListMode() {
        return getBoolean(KEY_ALBUM_LIST_MODE, false);
    }

    public void setAlbumListMode(boolean listMode) {
        putBoolean(KEY_ALBUM_LIST_MODE, listMode);
    }

    /** Whether the preview shows the file size. */
    public boolean isShowSize() {
        return getBoolean(KEY_SHOW_SIZE, true);
    }

    /** Whether the preview shows the file's details line. */
    public boolean isShowDescription() {
        return getBoolean(KEY_SHOW_DESCRIPTION, true);
    }

    /** Whether the preview shows the file name. */
    public boolean isShowTitle() {
        return getBoolean(KEY_SHOW_TITLE, true);
    }

    public void setShowSize(boolean show) {
        putBoolean(KEY_SHOW_SIZE, show);
    }

    public void setShowDescription(boolean show) {
        putBoolean(KEY_SHOW_DESCRIPTION, show);
    }

    public void setShowTitle(boolean show) {
        putBoolean(KEY_SHOW_TITLE, show);
    }

    /** SORT_BY_ALBUM or SORT_BY_PRIVACY_TIME. */
    public int getPrivacySortType() {
        // A fresh install sorts the vault by the time files were hidden.
        return getInt(KEY_PRIVACY_SORT_TYPE, SORT_BY_PRIVACY_TIME);
    }

    public void setPrivacySortType(int type) {
        putInt(KEY_PRIVACY_SORT_TYPE, type);
    }

    /**
     * The sort order chosen for a kind of list (app.dialog2.SortDialog TYPE_FILES or TYPE_ALBUMS,
     * values its SORT_*): newest first by default.
     */
    public int getSortType(int listType) {
        // The key is the prefix plus the list type; for example, list type 2 reads "sort_type_2".
        // A list with no stored choice gets 0.
        return getInt(KEY_SORT_TYPE_PREFIX + listType, 0);
    }

    public void setSortType(int listType, int sort) {
        putInt(KEY_SORT_TYPE_PREFIX + listType, sort);
    }

    /** Columns of the image grids, 2 to 5. */
    public int getColumnCount() {
        // Reads 4 until the user picks another count.
        return getInt(KEY_COLUMN_COUNT, 4);
    }

    public void setColumnCount(int count) {
        putInt(KEY_COLUMN_COUNT, count);
        // Keeps Constants.columnCount equal to the stored count, the same way the keep-days setter
        // keeps its mirror.
        Constants.columnCount = count;
    }

    /** Constants.VIEW_MODE_LARGE or VIEW_MODE_SMALL. */
    public int getViewMode() {
        // Reads the large view until a mode has been stored.
        return getInt(KEY_VIEW_MODE, Constants.VIEW_MODE_LARGE);
    }

    public void setViewMode(int mode) {
        putInt(KEY_VIEW_MODE, mode);
    }

    /** How many times the vault's security tip was closed. */
    public int getSecurityTipCloseCount() {
        return getInt(KEY_SECURITY_TIP_CLOSE_COUNT, 0);
    }

    public void setSecurityTipCloseCount(int count) {
        putInt(KEY_SECURITY_TIP_CLOSE_COUNT, count);
    }

    /** Whether the vault asks for the password again when it comes back from the background. */
    public boolean isPasswordLockEnabled() {
        // On until the user turns it off, whereas the fingerprint lock below starts off.
        return getBoolean(KEY_PASSWORD_LOCK, true);
    }

    public void setPasswordLockEnabled(boolean enabled) {
        putBoolean(KEY_PASSWORD_LOCK, enabled);
    }

    /** Whether the vault may be unlocked with a fingerprint. */
    public boolean isFingerprintLockEnabled() {
        return getBoolean(KEY_FINGERPRINT_LOCK, false);
    }

    public void setFingerprintLockEnabled(boolean enabled) {
        putBoolean(KEY_FINGERPRINT_LOCK, enabled);
    }

    /** Whether the file at path is marked as a favourite. */
    public boolean isFavorite(String path) {
        // A null path is never a favourite and never forms a key. For example, "/a.jpg" reads the
        // key "favorite:/a.jpg", which is false when absent.
        return path != null && getBoolean(KEY_FAVORITE_PREFIX + path, false);
    }

    public void setFavorite(String path, boolean favorite) {
        // Null is ignored here, because concatenating it would otherwise write a "favorite:null"
        // key.
        if (path == null) {
            return;
        }
        if (favorite) {
            putBoolean(KEY_FAVORITE_PREFIX + path, true);
        } else {
            // Unmarking removes the key instead of storing false. Only favourites keep entries in
            // the file, and reading a removed key falls back to false.
            remove(KEY_FAVORITE_PREFIX + path);
        }
    }
}
