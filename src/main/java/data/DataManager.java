/*
 * Stores the start-page shortcuts in AppLockPreferences under one key, as JSON. Each add or remove
 * reads the whole list, edits it in memory, writes it back and notifies observers through
 * DataObservable. Nothing is cached, so every read parses the stored string again.
 */
package data;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import database.DataObservable;
import app.applock.AppLockPreferences;

/**
 * The shortcuts of the private browser's start page: a title and an address each, kept in the
 * app's preferences as a JSON array of [title, url] pairs.
 */
public class DataManager extends DataObservable {

    private static final String KEY = "prisario_home_shortcuts";
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /** The shortcuts as {title, url} pairs, oldest first. */
    public List<String[]> getShortcuts() {
        List<String[]> result = new ArrayList<>();
        try {
            // With nothing stored, the default "[]" gives an empty list.
            JSONArray array = new JSONArray(AppLockPreferences.getInstance().getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // A malformed entry throws and ends the loop. Entries read before it are kept, and
                // those after it are lost from the result.
                JSONArray item = array.getJSONArray(i);
                result.add(new String[]{item.getString(0), item.getString(1)});
            }
        } catch (JSONException e) {
            // A damaged list reads as empty.
        }
        return result;
    }

    /** Adds a shortcut, or renames the one with the same address. */
    public void add(String title, String url) {
        List<String[]> shortcuts = getShortcuts();
        // Removing any entry with this address and then appending moves it to the end. For
        // example, [A:u1, B:u2] plus add("C", "u1") gives [B:u2, C:u1].
        remove(shortcuts, url);
        shortcuts.add(new String[]{title, url});
        save(shortcuts);
    }

    public void remove(String url) {
        List<String[]> shortcuts = getShortcuts();
        remove(shortcuts, url);
        save(shortcuts);
    }

    private static void remove(List<String[]> shortcuts, String url) {
        // Walks backwards so that removing an element does not skip the one after it. Every
        // duplicate of the url is removed.
        for (int i = shortcuts.size() - 1; i >= 0; i--) {
            if (shortcuts.get(i)[1].equals(url)) {
                shortcuts.remove(i);
            }
        }
    }

    private void save(List<String[]> shortcuts) {
        JSONArray array = new JSONArray();
        for (String[] shortcut : shortcuts) {
            array.put(new JSONArray().put(shortcut[0]).put(shortcut[1]));
        }
        AppLockPreferences.getInstance().putString(KEY, array.toString());
        // Observers are told only after the new list is stored, so a reader in the callback sees
        // it.
        notifyChanged();
    }
}
