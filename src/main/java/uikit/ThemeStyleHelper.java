/*
 * Maps the running build's variant to a theme index and reads night mode from the shared theme
 * settings. A null context, or a negative variant from the detector, falls back to index 1; any
 * other variant is returned as it is.
 */
package uikit;

import android.content.Context;

import app.applock.AppVariantDetector;
import theme.ThemeSettings;

/**
 * The app's theme index, which is the UI flavour of the build (see app.applock.DisplayMode):
 * 0 and 1 are the light themes, 2 the one with image backgrounds.
 */
public class ThemeStyleHelper {

    /**
     * The theme index for the application of context; an unknown package counts as the default
     * theme 1, like DisplayMode.
     */
    public static int getThemeIndex(Context context) {
        int variant = context == null ? -1 : AppVariantDetector.getBuildVariant(context);
        // Example: a detector result of -1 returns 1, and a result of 2 returns 2.
        return variant < 0 ? 1 : variant;
    }

    /** True while the app shows its night (dark) theme. */
    public static boolean isDarkMode() {
        return ThemeSettings.getInstance().isNightTheme();
    }
}
