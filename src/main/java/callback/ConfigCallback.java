/*
 * Reads the theme server address from the app-lock preferences under KEY_SERVER_URL, falling back
 * to a fixed default address when the key is unset.
 */
package callback;

import app.applock.AppLockPreferences;

/**
 * Supplies the theme server setting to config.AppConfig: the preference "theme_server_url"
 * (tests point it at a stand-in server on 127.0.0.1), or a placeholder address when unset.
 */
public class ConfigCallback {

    public static final String KEY_SERVER_URL = "theme_server_url";

    public String getServerUrl() {
        return AppLockPreferences.getInstance().getString(KEY_SERVER_URL, "https://themes.example/applocker");
    }
}
