/*
 * Carries a snapshot of a configuration plus its orientation and screen size in dp, which
 * subscribers read directly through final fields.
 */
package event;

import android.content.res.Configuration;

/**
 * Posted by a gallery activity when its configuration changed, with a copy of the new one.
 */
public class ConfigurationEvent {

    public final Configuration configuration;
    public final int orientation;
    public final int screenWidthDp;
    public final int screenHeightDp;

    private ConfigurationEvent(Configuration configuration) {
        // Copies the configuration, so later changes to the caller's object do not reach
        // subscribers. The three ints are read from the same source at the same moment.
        this.configuration = new Configuration(configuration);
        this.orientation = configuration.orientation;
        this.screenWidthDp = configuration.screenWidthDp;
        this.screenHeightDp = configuration.screenHeightDp;
    }

    public static ConfigurationEvent fromConfiguration(Configuration configuration) {
        return new ConfigurationEvent(configuration);
    }

    public boolean isLandscape() {
        // Any other orientation value, including undefined, counts as not landscape.
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
