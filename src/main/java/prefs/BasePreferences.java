/*
 * Every call looks up the current context through ActivityStack and opens the named file in
 * private mode again, so no handle is kept and subclasses only supply the file name and their
 * keys. Reads return the stored value or the given default. Writes go through apply(), which
 * updates the in-memory values at once and saves to disk in the background without reporting
 * failure.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import util.ActivityStack;

/**
 * Typed access to one SharedPreferences file of the application. Before the application is known
 * (ActivityStack not initialised) reads give their defaults and writes are dropped.
 */
public class BasePreferences {

    private final String name;

    public BasePreferences(String name) {
        this.name = name;
    }

    protected SharedPreferences getPreferences() {
        Context context = ActivityStack.getInstance().getContext();
        // Null before ActivityStack has a context; every method below checks for it, and a
        // subclass calling this directly must as well.
        return context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        SharedPreferences p = getPreferences();
        return p == null ? defValue : p.getString(key, defValue);
    }

    public void putString(String key, String value) {
        SharedPreferences p = getPreferences();
        if (p != null) {
            // A getString right after this sees the new value, while the disk write may still be
            // pending.
            p.edit().putString(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences p = getPreferences();
        return p == null ? defValue : p.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences p = getPreferences();
        if (p != null) {
            p.edit().putBoolean(key, value).apply();
        }
    }

    public int getInt(String key, int defValue) {
        SharedPreferences p = getPreferences();
        return p == null ? defValue : p.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences p = getPreferences();
        if (p != null) {
            p.edit().putInt(key, value).apply();
        }
    }

    /** Throws ClassCastException when the key holds another type. */
    public long getLong(String key, long defValue) {
        SharedPreferences p = getPreferences();
        return p == null ? defValue : p.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        SharedPreferences p = getPreferences();
        if (p != null) {
            p.edit().putLong(key, value).apply();
        }
    }

    /**
     * Removing a key that is absent changes nothing.
     */
    public void remove(String key) {
        SharedPreferences p = getPreferences();
        if (p != null) {
            p.edit().remove(key).apply();
        }
    }
}
