/*
 * Base listener for day/night switches; by default it applies ThemeSettings' theme to the top
 * activity's decor view.
 */
package listener;

import android.app.Activity;
import android.view.View;

import theme.ThemeSettings;
import util.ActivityStack;

/**
 * Hears ThemeSettings' day/night switches. By default it re-applies the theme colours to the
 * window of the activity on top; override onThemeChanged() for more.
 */
public class ThemeListener {

    public void onThemeChanged(boolean night) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        // Does nothing when there is no top activity, when it is finishing, or when it has no
        // window.
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        ThemeSettings.getInstance().applyTheme(decorView);
    }
}
