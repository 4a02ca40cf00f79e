/*
 * Process-wide handoff map guarded by the class lock. One screen puts an object under a key, and
 * the next takes it with get, usually removing it so the map no longer holds it.
 */
package util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too large or too live for an Intent (lists, selection managers) from one screen to
 * the next within the process.
 */
public class TempData {

    private static final Map<String, Object> DATA = new HashMap<>();

    /** Stores value under key; null removes the key. */
    public static synchronized void put(String key, Object value) {
        if (value == null) {
            DATA.remove(key);
        } else {
            DATA.put(key, value);
        }
    }

    /** The value under key, or null; remove also drops it. */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? DATA.remove(key) : DATA.get(key);
    }
}
