/*
 * Keeps one shared HotAppManager whose Config always reports the promotion as disabled, so a
 * caller that checks isEnabled never shows the row. show opens no promotion list; it hands the
 * activity to RateManager's rate flow.
 */
package app.hotapp;

import android.app.Activity;

import app.rate.RateManager;

/**
 * The "hot apps" promotion row. Its list comes from a remote config this build does not fetch, so
 * the row stays off; show() opens the app's store page.
 */
public class HotAppManager {
    private static final HotAppManager INSTANCE = new HotAppManager();
    private final Config config = new Config();

    /** The promotion's remote switch. */
    public static class Config {
        public boolean isEnabled() {
            return false;
        }
    }

    public static HotAppManager getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }

    public void show(Activity activity) {
        RateManager.getInstance().rate(activity);
    }
}
