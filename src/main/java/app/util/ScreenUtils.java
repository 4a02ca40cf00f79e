/*
 * Reads screen and status bar sizes from a context's resources, and lets a page extend into the
 * display cutout on devices that support it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.WindowManager;

/**
 * Screen measures in pixels.
 */
public class ScreenUtils {

    /**
     * widthPixels follows the current orientation, so it swaps with the height on rotation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen width in dp. */
    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks the framework dimension up by name; if the platform has no such resource, the id
        // is 0 and the height reported is 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Lets a full-screen page draw into the display cutout (API 28+). */
    public static void adaptScreen(Activity activity) {
        // The cutout mode exists only from API 28 (P); on older versions the window is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Attributes read from the window are only applied once they are set back on it.
            activity.getWindow().setAttributes(params);
        }
    }
}
