/*
 * Reads language rows from the bundled country database through one process-wide instance built on
 * the application context. Each query opens the database through the DatabaseManager and reads
 * with a cursor. In finally it closes the cursor and then calls closeDatabase, so each
 * openDatabase is paired with one close even when the query throws. Errors are logged and
 * swallowed: the list method then returns whatever rows were read, possibly none, and the lookup
 * returns the caller's fallback.
 */
package app.country;

import android.content.Context;
import android.database.Cursor;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.List;

import db.DatabaseManager;
import lb.DbUtils;
import util.Logger;

/**
 * Repository for querying country/language data from the bundled database.
 */
public class CountryRepository {
    private final DatabaseManager database;
    private static volatile CountryRepository instance;

    private CountryRepository(Context context) {
        database = new DatabaseManager(new CountryDatabaseHelper(context));
    }

    public static CountryRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CountryRepository.class) {
                if (instance == null) {
                    // Keeps the application context rather than the caller's, so the long-lived
                    // singleton does not hold on to an activity.
                    instance = new CountryRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public List<Language> getAllLanguages() {
        List<Language> languages = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.openDatabase()
                    .query("language", new String[]{"name", "code"}, null, null, null, null, null);
            if (cursor != null) {
                // Column indexes follow the projection order: 0 is name, 1 is code.
                while (cursor.moveToNext()) {
                    Language language = new Language();
                    language.setName(cursor.getString(0));
                    language.setCode(cursor.getString(1));
                    languages.add(language);
                }
            }
        } catch (Exception e) {
            Logger.d("CountryHelper", e);
        } finally {
            DbUtils.closeCursor(cursor);
            database.closeDatabase();
        }
        return languages;
    }

    public Language findLanguage(String code, Language fallback) {
        Cursor cursor = null;
        try {
            cursor = database.openDatabase().query("language", new String[]{"name"}, "code = ?",
                    new String[]{code}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Language language = new Language();
                language.setName(cursor.getString(0));
                // The code is set from the argument rather than read back, since only the name
                // column is queried; only the first matching row is used.
                language.setCode(code);
                return language;
            }
        } catch (Exception e) {
            Logger.d("CountryHelper", e);
            return fallback;
        } finally {
            DbUtils.closeCursor(cursor);
            database.closeDatabase();
        }
        return fallback;
    }
}
