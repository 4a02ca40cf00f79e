/*
 * Lazily created singleton holding one day and one night ColorTheme; getTheme picks between them
 * by asking ThemeSettings on each call, so no mode is stored here. Listeners here are fed by a
 * single bridge listener added to ThemeSettings on the first addListener, and setConfig can fire
 * the same notification directly.
 */
package theme;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import colortheme.ColorTheme;

/**
 * Hands out the current theme, which follows the day/night mode of ThemeSettings, and tells its
 * listeners when that mode switches. The themes are ColorTheme instances.
 */
public class ThemeManager {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile ThemeManager instance;

    private final ColorTheme dayTheme = new ColorTheme(false);
    private final ColorTheme nightTheme = new ColorTheme(true);
    private final List<ThemeListener> listeners = new CopyOnWriteArrayList<>();
    private boolean watching;
    private volatile ThemeConfig config;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /** The theme of the current day/night mode. */
    public Theme getTheme() {
        return ThemeSettings.getInstance().isNightTheme() ? nightTheme : dayTheme;
    }

    /** Same as getTheme(). */
    public Theme getCurrentTheme() {
        return getTheme();
    }

    /**
     * Adds listener (once). The first listener starts watching ThemeSettings for day/night
     * switches.
     */
    public void addListener(ThemeListener themeListener) {
        if (themeListener == null || listeners.contains(themeListener)) {
            return;
        }
        listeners.add(themeListener);
        // The bridge is registered once and never removed, even when the listener list later
        // empties.
        if (!watching) {
            watching = true;
            // This listener.ThemeListener is a different type from theme.ThemeListener; its own
            // onThemeChanged runs first, then the whole list is told.
            ThemeSettings.getInstance().addListener(new listener.ThemeListener() {
                @Override
                public void onThemeChanged(boolean night) {
                    super.onThemeChanged(night);
                    notifyThemeUpdated();
                }
            });
        }
    }

    /** Sets the app's colour configuration (getConfig); notify tells the listeners at once. */
    public void setConfig(ThemeConfig config, boolean notify) {
        this.config = config;
        if (notify) {
            notifyThemeUpdated();
        }
    }

    public ThemeConfig getConfig() {
        return config;
    }

    public void removeListener(ThemeListener themeListener) {
        listeners.remove(themeListener);
    }

    private void notifyThemeUpdated() {
        // The theme is resolved once before the loop so every listener gets the same instance; the
        // copy-on-write list lets a listener remove itself during the loop.
        Theme theme = getTheme();
        for (ThemeListener themeListener : listeners) {
            themeListener.onThemeUpdated(theme);
        }
    }
}
