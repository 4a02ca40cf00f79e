/*
 * Keeps the hook that the main screen calls during start-up, with a body that does nothing. One
 * eager instance is shared by all callers.
 */
package consent;

import android.app.Activity;
import android.os.Bundle;

/**
 * The ad-consent step of the main screen. This build shows no ads and collects no personal data,
 * so there is no consent form to show.
 */
public class ConsentManager {
    private static final ConsentManager INSTANCE = new ConsentManager();

    public static ConsentManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to ask without an ad network. */
    public void init(Activity activity, Bundle savedInstanceState) {
    }
}
