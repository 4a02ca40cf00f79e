/*
 * Maps the package's build variant to a UI mode number, with 1 as the fallback.
 */
package app.applock;

import android.content.Context;

import util.ActivityStack;

/**
 * The UI flavour of this build (0, 1 or 2), which follows the build variant of the package:
 * 2 brings the alternate wording and the privacy consent at start. A context that is not ready
 * yet, or an unknown package, counts as the default flavour 1.
 */
public class DisplayMode {

    public static int getMode() {
        Context context = ActivityStack.getInstance().getContext();
        // A missing context skips detection and yields -1.
        int variant = context == null ? -1 : AppVariantDetector.getBuildVariant(context);
        // Any negative variant becomes 1; 0 and 2 pass through unchanged.
        return variant < 0 ? 1 : variant;
    }

    public static int getVariant() {
        return getMode();
    }
}
