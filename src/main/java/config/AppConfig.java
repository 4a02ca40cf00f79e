/*
 * Holds the app-wide server address. One instance, created eagerly, builds new Config and
 * ServerConfig objects from the current ConfigCallback's url on every call, so setCallback changes
 * every later result. Config normalises the url and derives the asset root from it, and
 * ServerConfig takes the host from that same base url. Settings is a single mutable object shared
 * by every caller.
 */
package config;

import android.net.Uri;

import callback.ConfigCallback;
import util.Logger;

/**
 * Where the theme server is: its base url, the root under which config.xml lists its files, and
 * its host (urls on it are signed before loading). The address comes from the ConfigCallback.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();
    /**
     * Replaced through setCallback. Until then a default ConfigCallback supplies the url.
     */
    private ConfigCallback callback = new ConfigCallback();
    private final Settings settings = new Settings();

    public static AppConfig getInstance() {
        return instance;
    }

    public void setCallback(ConfigCallback callback) {
        this.callback = callback;
    }

    public Config getConfig() {
        // Nothing is cached here, so each call reads the callback again.
        return new Config(callback.getServerUrl());
    }

    public ServerConfig getServerConfig() {
        return new ServerConfig(getConfig().getBaseUrl());
    }

    public Settings getSettings() {
        return settings;
    }

    /** The server address, without a trailing slash. */
    public static class Config {
        /** Shows theme and background names on the style tiles (debug builds). */
        public final boolean debugMode = Logger.DEBUG;
        private final String baseUrl;

        Config(String url) {
            baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        /** Prefix of the file paths in config.xml; it maps onto the local resource folder. */
        public String getAssetRoot() {
            return baseUrl + "/files/";
        }
    }

    public static class ServerConfig {
        public final String host;

        ServerConfig(String baseUrl) {
            String h = Uri.parse(baseUrl).getHost();
            // Uri.getHost is null for a url without a scheme, so the whole base url then stands in
            // as the host.
            host = h == null ? baseUrl : h;
        }
    }

    /** Display switches of the theme grids. */
    public static class Settings {
        /**
         * Starts false until a caller sets it.
         */
        public boolean showThemeName;
    }
}
