/*
 * Base activity for the browser screens that sets the order of creation. The context is first
 * wrapped for the app's language. onCreate then asks beforeSetContentView whether to go on, sets
 * the layout from getLayoutId, calls initView and finally initData, which by default applies the
 * theme. The fullScreen field is shared by setFullScreen and updateSystemBars, so the status-bar
 * flag and the navigation-bar colour are always updated together. Permission results go to
 * PermissionHelper with this activity as its Callbacks, and those callbacks are left empty for
 * subclasses to fill.
 */
package com.prisario.browser.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import locale.LocaleHelper;
import permission.PermissionHelper;
import app.applock.AppLockPreferences;
import theme.ThemeSettings;
import util.AccreditUtils;

/**
 * Base of the private browser's screen: the app's language, a create sequence of hooks
 * (beforeSetContentView, getLayoutId, initView, initData), the theme, full screen (kept under
 * {@link #KEY_FULL_SCREEN}) and permission results routed through PermissionHelper.
 */
public abstract class WebBaseActivity extends AppCompatActivity implements PermissionHelper.Callbacks {

    /** AppLockPreferences key of the full-screen setting. */
    public static final String KEY_FULL_SCREEN = "prisario_is_full_sceen";

    /**
     * Holds the last value given to setFullScreen; it is false until then, so updateSystemBars
     * shows the status bar until updateFullScreenMode or setFullScreen runs.
     */
    protected boolean fullScreen;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping before super means the resources this activity loads use the language chosen
        // through LocaleHelper.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that returns false stops here, so no layout is set and getLayoutId, initView
        // and initData never run.
        if (!beforeSetContentView()) {
            finish();
            return;
        }
        setContentView(getLayoutId());
        initView(savedInstanceState);
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    /** Runs before the layout is set; false finishes the activity unshown. */
    public boolean beforeSetContentView() {
        return true;
    }

    /** Runs after initView. */
    public void initData() {
        applyTheme();
    }

    /** Applies the stored full-screen setting. */
    public void updateFullScreenMode() {
        // The screen stays windowed when the key has never been stored.
        setFullScreen(AppLockPreferences.getInstance().getBoolean(KEY_FULL_SCREEN, false));
    }

    public void setFullScreen(boolean isFullScreen) {
        fullScreen = isFullScreen;
        updateSystemBars();
    }

    /** Hides the status bar in full screen; the navigation bar takes the theme's background. */
    public void updateSystemBars() {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ThemeSettings theme = ThemeSettings.getInstance();
        // The last argument is true only when night mode is off.
        AccreditUtils.setNavigationBarColor(this, theme.getBackgroundColor(), !theme.isNightMode());
    }

    /** The window background and the theme-tagged views take the current theme. */
    public void applyTheme() {
        View decor = getWindow().getDecorView();
        decor.setBackgroundColor(ThemeSettings.getInstance().getBackgroundColor());
        ThemeSettings.getInstance().applyTheme(decor);
        // Runs last so the navigation bar gets the same background colour just set on the decor
        // view.
        updateSystemBars();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first; the result then goes to PermissionHelper with this activity as its
        // Callbacks.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /** Nothing: the browser explains a denial itself, in onPermissionsDenied. */
    @Override
    public void showPermissionSettingsDialog(int requestCode, List<String> perms) {
    }
}
