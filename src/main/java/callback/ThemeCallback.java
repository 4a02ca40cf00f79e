package callback;

/**
 * Lets a dialog hand the app's theme index to the screen that shows it.
 */
public interface ThemeCallback {

    /**
     * False turns the callback off, so onThemeChanged is never called.
     */
    boolean isEnabled();

    /**
     * @param theme the theme index (see uikit.ThemeStyleHelper.getThemeIndex)
     */
    void onThemeChanged(int theme);
}
