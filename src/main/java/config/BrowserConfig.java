/*
 * Supplies the browser's fallback settings. A lazily created singleton caches one Defaults object,
 * whose search engine index is chosen from the device locale's language when it is first
 * requested.
 */
package config;

import java.util.Locale;

/**
 * The browser's built-in settings. getDefaults() gives the values used until the user picks
 * otherwise (the user's choices live in app.applock.AppLockPreferences).
 */
public class BrowserConfig {

    /** Search engine indices, as stored under "prisario_search_engine". */
    public static final int ENGINE_GOOGLE = 0;
    public static final int ENGINE_BING = 1;
    public static final int ENGINE_YAHOO = 2;
    public static final int ENGINE_START_PAGE = 3;
    public static final int ENGINE_DUCK_DUCK_GO = 4;
    public static final int ENGINE_BAIDU = 5;
    public static final int ENGINE_YANDEX = 6;
    public static final int ENGINE_DUCK_DUCK_GO_LITE = 7;

    /**
     * Volatile, with the second null check inside the lock, so at most one instance is created
     * even when threads race on the first call.
     */
    private static volatile BrowserConfig instance;

    private Defaults defaults;

    private BrowserConfig() {
    }

    public static BrowserConfig getInstance() {
        if (instance == null) {
            synchronized (BrowserConfig.class) {
                if (instance == null) {
                    instance = new BrowserConfig();
                }
            }
        }
        return instance;
    }

    /** The default values, built once from the device locale. */
    public Defaults getDefaults() {
        // Built on the first call and then reused, so a later change of the device locale does not
        // alter the defaults.
        if (defaults == null) {
            defaults = new Defaults(Locale.getDefault());
        }
        return defaults;
    }

    /**
     * Default browser values. The search engine is Baidu for Chinese, Yandex for Russian and
     * Google for every other language.
     */
    public static class Defaults {
        /** Index 0..7 of the default search engine (see the ENGINE_ constants). */
        public int searchEngine;

        public Defaults(Locale locale) {
            // A null locale reads as language "", which falls through to Google.
            String language = locale == null ? "" : locale.getLanguage();
            // Only the language code is compared, so both "zh_CN" and "zh_TW" give Baidu.
            if ("zh".equals(language)) {
                searchEngine = ENGINE_BAIDU;
            } else if ("ru".equals(language)) {
                searchEngine = ENGINE_YANDEX;
            } else {
                searchEngine = ENGINE_GOOGLE;
            }
        }
    }
}
