/*
 * Base for the lock app's activities. It wraps the context in the chosen locale, sizes a top
 * spacer to fit a display cutout, and ignores orientation requests for translucent windows on API
 * 26. On each resume it also decides whether to show LockActivity. Two static fields, the measured
 * notch height and the bypass flag, hold process-wide state shared by all subclasses. Each
 * instance owns a LockSession that receives onStart, focus changes and started activities, and its
 * isLockRequired answer drives checkLockScreen.
 */
package com.prisario.lock.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import app.lock.LockManager;
import app.lock.LockScreenController;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.lock.activity.LockActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import locker.app.safe.applocker.R;

import util.ActivityStack;
import util.DelayExecutor;
import app.util.DensityUtil;
import app.util.ScreenUtils;
import util.AccreditUtils;

import locale.LocaleHelper;

import app.applock.AppConfig;
import app.applock.LockSession;

public abstract class BaseLockActivity extends BaseGalleryActivity {

    /**
     * -1 means not measured yet, and -2 means the cutout is no taller than the status bar plus 3
     * dp. A positive value is the cutout's safe top inset in pixels.
     */
    public static int notchHeight = -1;
    /**
     * Static, so it lasts for the process and is shared by every subclass.
     */
    public static boolean bypassLock = false;
    protected final LockSession lifecycleHelper = new LockSession();

    /**
     * Uses reflection to set the orientation in the framework's private mActivityInfo field to
     * unspecified. Any failure is swallowed and leaves the orientation as it was.
     */
    private void resetScreenOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
        } catch (Exception e) {
        }
    }

    public static int getTopInsetHeight(Context context) {
        // Both -1 and -2 fall back to the status bar height.
        return notchHeight <= 0 ? ScreenUtils.getStatusBarHeight(context) : notchHeight;
    }

    public static boolean isBypassLock() {
        return bypassLock;
    }

    /**
     * Reads the internal Window styleable and calls ActivityInfo.isTranslucentOrFloating, both
     * through reflection. Any reflection failure yields false, so the activity is then treated as
     * opaque.
     */
    private boolean isTranslucentActivity() {
        try {
            Class<?> clz = Class.forName("com.android.internal.R$styleable");
            Field field = clz.getField("Window");
            TypedArray typedArray = obtainStyledAttributes((int[]) field.get(null));
            Method method =
                    ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            boolean result = (boolean) method.invoke(null, typedArray);
            method.setAccessible(false);
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * If the insets or the cutout are null, notchHeight stays -1. Example: a 72 px status bar plus
     * 3 dp at 9 px gives 81. A safe inset of 100 is stored and the margin reapplied, while 80
     * stores -2.
     */
    private static void computeNotchHeight(final View rootView, final Context context) {
        WindowInsets windowInsets = rootView.getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                int cutoutHeight = displayCutout.getSafeInsetTop();
                int defHeight = DensityUtil.dp2px(context, 3f) + ScreenUtils.getStatusBarHeight(context);
                if (cutoutHeight > defHeight) {
                    notchHeight = cutoutHeight;
                    applyNotchMargin(context, rootView);
                } else {
                    notchHeight = -2;
                }
            }
        }
    }

    /**
     * The spacer view is found by the name action_bar_margin_top at runtime; layouts without it
     * skip the resize.
     */
    public static void applyNotchMargin(Context context, View rootView) {
        if (rootView == null) {
            return;
        }
        int actionResId =
                context.getResources()
                        .getIdentifier("action_bar_margin_top", "id", context.getPackageName());
        if (actionResId > 0) {
            View actionMargin = rootView.findViewById(actionResId);
            if (actionMargin != null) {
                ViewGroup.LayoutParams params = actionMargin.getLayoutParams();
                if (params == null) {
                    // A view without layout params gets new full-width params before its height is
                    // set.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                }
                params.height = BaseLockActivity.getTopInsetHeight(context);
                actionMargin.setLayoutParams(params);
            }
        }
        // On API 28 and above, the cutout is measured 500 ms later while the height is still
        // unmeasured. Each call schedules this again until notchHeight leaves -1. A positive
        // result calls back here with the real height.
        if (Build.VERSION.SDK_INT >= 28 && notchHeight == -1) {
            DelayExecutor.getInstance().postDelayed(() -> computeNotchHeight(rootView, context), 500L);
        }
    }

    public static void setBypassLock(boolean bypass) {
        bypassLock = bypass;
    }

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        super.onPreCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentActivity()) {
            resetScreenOrientation();
        }
    }

    /**
     * Copies the action, the data Uri with its type (or only the type when there is no Uri) and
     * any EXTRA_STREAM Uri from data into intent. A null data changes nothing.
     */
    public void copyIntentData(Intent intent, Intent data) {
        if (data != null) {
            if (!TextUtils.isEmpty(data.getAction())) {
                intent.setAction(data.getAction());
            }
            if (data.getData() != null) {
                intent.setDataAndType(data.getData(), data.getType());
            } else {
                intent.setType(data.getType());
            }
            Uri uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }
    }

    @Override
    protected boolean useTransparentStatusBar() {
        return false;
    }

    public void applyStatusBarColor() {
        AppConfig.applyActivityTheme(this, getBackgroundColor());
    }

    /**
     * Returns early when LockActivity is already on top, so it is not stacked twice. LockActivity
     * starts only when the session needs a lock, the screen is marked locked and a lock is set up.
     * When no lock is required, the screen-off mark is cleared instead.
     */
    public void checkLockScreen() {
        if (ActivityStack.getInstance().getTopActivity() instanceof LockActivity) {
            return;
        }
        if (lifecycleHelper.isLockRequired()) {
            if (LockManager.getInstance().isScreenLocked()
                    && LockScreenController.hasLockSetup()) {
                LockActivity.start(this);
            }
        } else {
            LockManager.getInstance().setScreenOff(false);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_background_color);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateActivityConfiguration(this, newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocaleHelper.onActivityDestroy(this);
    }

    @Override
    protected void onResume() {
        // The locale update runs before super.onResume; the lock check and system UI flags follow
        // it.
        LocaleHelper.onActivityResume(this);
        super.onResume();
        checkLockScreen();
        updateSystemUiFlags();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleHelper.markReturningFromSettings();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        lifecycleHelper.onBackLocker(hasFocus);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 translucent windows, the request is dropped, matching the orientation reset in
        // onPreCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentActivity()) {
            // ignore
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Each activity launched through this overload is reported to the session after it starts.
        lifecycleHelper.onActivityStarted(intent, requestCode, options);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        AccreditUtils.initWindow(this);
        applyStatusBarColor();
        // Runs after window setup and status bar color, so the spacer is sized on the prepared
        // view.
        applyNotchMargin(this, view);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected boolean useTransparentNavigationBar() {
        return false;
    }
}
