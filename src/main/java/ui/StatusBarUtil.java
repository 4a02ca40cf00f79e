/*
 * One static helper switches between edge-to-edge drawing under a transparent status bar and
 * normal layout with the theme's status bar colour, keeping every other system UI flag already set
 * on the decor view.
 */
package ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers for the full-screen preview screens.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * translucent true: the status bar becomes transparent and the content is laid out under it.
     * false: the content is laid out below the status bar again, which gets the theme's status bar
     * colour back (black when the theme has none).
     */
    public static void setTranslucent(Activity activity, boolean translucent) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect with translucent status off and system bar
        // backgrounds drawn by the window, so both flags are set first in either mode.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (translucent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // LAYOUT_STABLE stays set when going back; only the full-screen layout flag is
            // removed.
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // Read from the activity's theme; the TypedArray is recycled right after the single
            // read.
            TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.statusBarColor});
            window.setStatusBarColor(a.getColor(0, Color.BLACK));
            a.recycle();
        }
        decor.setSystemUiVisibility(flags);
    }
}
