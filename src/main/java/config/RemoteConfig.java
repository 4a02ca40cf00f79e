/*
 * Holds the remote switches, which keep their Java defaults because nothing ever writes them. One
 * eager instance hands out the same shared Config object to every caller.
 */
package config;

/**
 * Remotely tunable switches. This build fetches nothing, so the local defaults apply: the
 * fingerprint kill switch is off and volume-key page flipping is off.
 */
public class RemoteConfig {
    private static final RemoteConfig INSTANCE = new RemoteConfig();
    /**
     * Fields start at false and 0. Any caller that writes them changes what every other caller
     * reads.
     */
    private final Config config = new Config();

    /** The values of the remote switches. */
    public static class Config {
        public boolean pageFlipEnabled;
        public int pageFlipIndex;
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The kill switch that turns fingerprint unlock off on start. */
    public boolean isEnabled() {
        // Always false, so the kill switch never fires.
        return false;
    }

    public Config getConfig() {
        return config;
    }
}
