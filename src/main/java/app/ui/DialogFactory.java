package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import app.applock.DisplayMode;
import app.util.DensityUtil;
import app.util.ScreenUtils;
import util.ActivityStack;

import locker.app.safe.applocker.R;

/**
 * The look of the app's dialogs. In the popup (floating) style, used by display mode 2, a dialog
 * floats with an equal margin on every side over the popup background; otherwise it is a sheet
 * whose inner background view carries the shape. The colours of the dialog buttons come from the
 * dialog colour resources.
 */
public class DialogFactory {

    /** Margin around a floating dialog, in dp. */
    private static final float POPUP_MARGIN_DP = 16f;
    /** Corner radius of a dialog button background, in dp. */
    private static final float BUTTON_RADIUS_DP = 24f;

    /** True when dialogs use the popup (floating) style. */
    public static boolean isPopupStyle = DisplayMode.getMode() == 2;
    /** Same flag as isPopupStyle, under the name the sheet dialogs read. */
    public static boolean floatingStyle = isPopupStyle;
    /** True on screens at least 600dp wide on their shortest side. */
    public static boolean isLargeScreen = computeLargeScreen();

    /**
     * Reads the display mode and screen size again, for when they were not known yet at class
     * load (before the application context was set).
     */
    public static void refresh() {
        isPopupStyle = DisplayMode.getMode() == 2;
        floatingStyle = isPopupStyle;
        isLargeScreen = computeLargeScreen();
    }

    private static Context getContext() {
        return ActivityStack.getInstance().getContext();
    }

    private static boolean computeLargeScreen() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    private static int color(int resId) {
        Context context = getContext();
        return context == null ? 0 : ContextCompat.getColor(context, resId);
    }

    private static int dp(float value) {
        Context context = getContext();
        return context == null ? 0 : DensityUtil.dp2px(context, value);
    }

    /** Margin on every side of a floating dialog, in pixels. */
    public static int getPopupMargin() {
        return dp(POPUP_MARGIN_DP);
    }

    /** Same as getPopupMargin(). */
    public static int getMargin() {
        return getPopupMargin();
    }

    /** Height of the status bar, in pixels. */
    public static int getStatusBarHeight() {
        Context context = getContext();
        return context == null ? 0 : ScreenUtils.getStatusBarHeight(context);
    }

    /** Top padding of a full-screen dialog, so its content starts below the status bar. */
    public static int getTopInset() {
        return getStatusBarHeight();
    }

    /** Same as getTopInset(). */
    public static int getTopPadding() {
        return getTopInset();
    }

    /** Text colour of a dialog's confirm button. */
    public static int getConfirmTextColor() {
        return color(R.color.dialog_confirm_text);
    }

    /**
     * Text colour of a dialog's cancel button: the accent colour when accent is true, grey
     * otherwise.
     */
    public static int getCancelTextColor(boolean accent) {
        return color(accent ? R.color.dialog_cancel_text_accent : R.color.dialog_cancel_text);
    }

    /**
     * Rounded background of a dialog's cancel button: a light tint of the accent colour when
     * accent is true, light grey otherwise.
     */
    public static Drawable getCancelBackground(boolean accent) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dp(BUTTON_RADIUS_DP));
        drawable.setColor(color(accent ? R.color.dialog_cancel_background_accent : R.color.dialog_cancel_background));
        return drawable;
    }

    /**
     * Colour of secondary text in a dialog: the stronger grey when strong is true, the lighter
     * one otherwise.
     */
    public static int getSecondaryTextColor(boolean strong) {
        return color(strong ? R.color.dialog_secondary_text_strong : R.color.dialog_secondary_text);
    }
}
