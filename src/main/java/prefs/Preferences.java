package prefs;

/**
 * The app's general settings (browser search engine, tab view mode, hidden tips), kept in the
 * app's preference file.
 */
public class Preferences extends BasePreferences {

    private static volatile Preferences instance;

    private Preferences() {
        super("ShardPreference_AppLocker");
    }

    public static Preferences getInstance() {
        if (instance == null) {
            synchronized (Preferences.class) {
                if (instance == null) {
                    instance = new Preferences();
                }
            }
        }
        return instance;
    }

    private static final String KEY_TIP_HIDDEN = "clean_exit_tip_hidden";

    /**
     * Whether the user asked not to see the exit tip of the clean-up screens again.
     */
    public boolean isTipHidden() {
        return getBoolean(KEY_TIP_HIDDEN, false);
    }

    public void setTipHidden(boolean hidden) {
        putBoolean(KEY_TIP_HIDDEN, hidden);
    }
}
