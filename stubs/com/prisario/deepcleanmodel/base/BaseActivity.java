/*
 * Stand-in for the maker's separate deep-clean library (com.prisario.deepcleanmodel), which no
 * registry serves: the base activity of its screens, which re-styles itself for a theme index.
 */
package com.prisario.deepcleanmodel.base;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private int themeIndex = -1;

    /**
     * The theme index last applied, or -1 before the first applyTheme.
     */
    public int getThemeIndex() {
        return themeIndex;
    }

    /**
     * Applies a theme index to this activity's window: indexes 0 and 1 are the light themes and
     * get dark status-bar icons; every other index is an image theme and gets light icons.
     */
    public void applyTheme(int theme) {
        themeIndex = theme;
        Window window = getWindow();
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (theme == 0 || theme == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
