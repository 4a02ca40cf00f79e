/*
 * Sets window defaults that gallery screens need before their content is set. A null activity or a
 * null window is a no-op.
 */
package util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window defaults for the gallery's screens, applied before their content is created.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    /**
     * Lets the window colour its own system bars (so later status and navigation bar colours take
     * effect) and, on Android 9+, lay out into a display cutout along the short edges, so
     * full-screen previews are not cut short by a notch.
     */
    public static void init(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // layoutInDisplayCutoutMode exists only from API 28, so older devices skip it. The
        // attributes are read, changed and written back, because changing the returned params
        // alone does not reach the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }
}
