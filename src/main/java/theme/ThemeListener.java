/*
 * ThemeManager calls it after day/night switches and after setConfig with notify set.
 */
package theme;

/**
 * Told when the app's theme changes (day/night switch), with the theme now in use.
 */
public interface ThemeListener {

    void onThemeUpdated(Theme theme);
}
