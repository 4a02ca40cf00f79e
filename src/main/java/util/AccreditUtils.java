/*
 * Styles the system bars of an activity or a dialog. The public methods set window flags and bar
 * colours, then private helpers switch single bits of the decor view's system UI visibility. Each
 * helper reads the current visibility and sets or clears only its own bits, so layout,
 * light-status and light-navigation settings made by separate calls survive each other. Bar
 * colours show only while the window draws the bar backgrounds and the translucent flags are off;
 * initWindow() and setWindowStyle() arrange both.
 */
package util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util.ScreenUtils;

/**
 * Styles the system bars of a window: their colours and whether they are light (dark icons on a
 * light bar) or dark (light icons). A colour of 0 leaves the bar transparent.
 */
public class AccreditUtils {

    /**
     * Resets the activity's window for drawing the system bar backgrounds itself, with the content
     * laid out behind the status and navigation bars.
     */
    public static void initWindow(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        // The system ignores colours passed to setStatusBarColor() and setNavigationBarColor()
        // while a translucent flag is set, so both flags are cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Without this flag the window does not paint the bars itself, and the colours set later
        // have no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Content is laid out behind both bars, so screens must pad their own top edge, for
        // example through fitStatusBar().
        setLayoutBehindBars(window, true);
    }

    /** Same as initWindow(). */
    public static void init(Activity activity) {
        initWindow(activity);
    }

    /**
     * Styles both system bars of the activity.
     *
     * @param lightStatusBar     dark status bar icons (for a light status bar)
     * @param statusBarColor     status bar colour, 0 for transparent
     * @param lightNavigationBar dark navigation bar icons (for a light navigation bar)
     * @param navigationBarColor navigation bar colour, 0 for transparent
     */
    public static void setSystemBarStyle(Activity activity, boolean lightStatusBar, int statusBarColor,
                                         boolean lightNavigationBar, int navigationBarColor) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flags are not cleared here, so the colours show only if initWindow() has
        // run on this activity before.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        setLightStatusBar(window, lightStatusBar);
        setLightNavigationBar(window, lightNavigationBar);
    }

    /**
     * Styles both system bars of a window (a dialog's, for example), the parameters as in
     * setSystemBarStyle().
     *
     * @param layoutBehindBars lay the window's content out behind the status and navigation bars
     */
    public static void setWindowStyle(Window window, boolean lightStatusBar, int statusBarColor,
                                      boolean layoutBehindBars, boolean lightNavigationBar,
                                      int navigationBarColor) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        // All helpers read the visibility bits again before writing, so this layout change and the
        // light flags below never undo each other.
        setLayoutBehindBars(window, layoutBehindBars);
        setLightStatusBar(window, lightStatusBar);
        setLightNavigationBar(window, lightNavigationBar);
    }

    /** Dark status bar icons when light is true, light icons otherwise. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // A null activity, or one without a window, makes this a no-op.
        if (activity != null && activity.getWindow() != null) {
            setLightStatusBar(activity.getWindow(), light);
        }
    }

    /** Status bar colour plus light (dark icons) or dark (light icons) style. */
    public static void setStatusBarColor(Activity activity, int color, boolean light) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        // The draw flag is added again here because the colour has no effect without it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setLightStatusBar(window, light);
    }

    /** Navigation bar colour plus light (dark icons) or dark (light icons) style. */
    public static void setNavigationBarColor(Activity activity, int color, boolean light) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
        setLightNavigationBar(window, light);
    }

    /** Adds the status bar height to the top padding of a view drawn behind the status bar. */
    public static void fitStatusBar(View view) {
        if (view == null) {
            return;
        }
        // The height is added on every call, so calling this twice for the same view pads it
        // twice; call it once per view.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(view.getContext());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    private static void setLayoutBehindBars(Window window, boolean behind) {
        View decorView = window.getDecorView();
        // Stable layout keeps the insets fixed when the bars show or hide. The fullscreen and
        // hide-navigation layout flags only move content behind the bars; they do not hide the
        // bars.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        int visibility = decorView.getSystemUiVisibility();
        // Example: with the light status bit set, behind=false clears only these three layout bits
        // and keeps the light bit.
        decorView.setSystemUiVisibility(behind ? visibility | flags : visibility & ~flags);
    }

    private static void setLightStatusBar(Window window, boolean light) {
        // The light status bar flag exists from Android 6 (API 23). On earlier systems the icons
        // stay light and this returns without a change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(light ? visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static void setLightNavigationBar(Window window, boolean light) {
        // The light navigation bar flag exists from Android 8 (API 26). Before that, the
        // navigation icons stay light whatever is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(light ? visibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                : visibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
