/*
 * Holds the shared look of the app's dialogs: style flags read once at class load and again
 * through refresh(), a show() that copies a DialogConfig onto a CustomDialog.Builder, text styling
 * taken from the current Theme, and pixel sizes and colours for dialog buttons. Every size and
 * colour helper resolves through the context held by ActivityStack, and returns 0 while there is
 * none, so values read before a context exists come out as zero or false. The flags are plain
 * static fields that any caller may read at any time; floatingStyle and customStyle hold copies of
 * isPopupStyle rather than references to it.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.applock.DisplayMode;
import app.util.DensityUtil;
import app.util.ScreenUtils;
import customdialog.CustomDialog;
import dialogconfig.DialogConfig;
import theme.Theme;
import theme.ThemeManager;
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
     * True when permission and settings dialogs take the app's dialog theme (getStyle()) and close
     * on back and on an outside tap; the popup style uses it.
     */
    public static boolean customStyle = isPopupStyle;
    /**
     * True when a gallery screen hides its overlay views while the system's storage-access page
     * covers it (they come back when the screen regains focus).
     */
    public static boolean overlayOnRequest = true;

    /**
     * Reads the display mode and screen size again, for when they were not known yet at class
     * load (before the application context was set).
     */
    public static void refresh() {
        // isPopupStyle must be assigned first, because floatingStyle and customStyle copy its
        // value and would otherwise keep the old mode.
        isPopupStyle = DisplayMode.getMode() == 2;
        floatingStyle = isPopupStyle;
        customStyle = isPopupStyle;
        isLargeScreen = computeLargeScreen();
    }

    /** The dialog theme of the app's styled dialogs. */
    public static int getStyle() {
        return R.style.DialogStyle;
    }

    /**
     * Gets builder ready to be shown with config: closing rules, theme, placement, dimming and
     * the light or dark text colours; with config.isShowIcon() and an iconRes, the icon is shown
     * under the texts (unless the builder already has a content view). It does not show the
     * dialog: whoever holds the builder (a permission request, a settings dialog) shows it.
     */
    public static void show(Activity activity, CustomDialog.Builder builder, DialogConfig config, int iconRes) {
        if (builder == null || config == null) {
            return;
        }
        // Each builder field is overwritten from config, so whatever the builder held before is
        // replaced, apart from style when config gives 0.
        builder.cancelable = config.isCancelable();
        builder.canceledOnTouchOutside = config.isCanceledOnTouchOutside();
        if (config.getStyle() != 0) {
            builder.style = config.getStyle();
        }
        builder.fullScreen = config.isFullScreen();
        // A bottom-aligned dialog always spans the full width: with isBottomAligned() true and
        // isFullWidth() false, fullWidth still becomes true and gravity becomes BOTTOM.
        builder.fullWidth = config.isFullWidth() || config.isBottomAligned();
        builder.dimBehind = config.isDimBehind();
        builder.gravity = config.isBottomAligned() ? Gravity.BOTTOM : Gravity.CENTER;
        boolean dark = config.isDarkStyle();
        // The top byte is the alpha, so primary text is white or black at alpha 0xDE (about 87%)
        // and secondary text at 0x8A (about 54%).
        builder.primaryTextColor = dark ? 0xDEFFFFFF : 0xDE000000;
        builder.secondaryTextColor = dark ? 0x8AFFFFFF : 0x8A000000;
        // The icon is added only when the caller has set neither a content view nor a custom view,
        // so a caller's own content is never replaced; the activity is needed to build the
        // ImageView.
        if (activity != null && config.isShowIcon() && iconRes != 0
                && builder.contentView == null && builder.customView == null) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconRes);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // 72dp becomes the minimum height in pixels; for example, at density 2.0 this is
            // 144px, and the image is scaled down inside it, never cropped.
            int size = DensityUtil.dp2px(activity, 72);
            icon.setMinimumHeight(size);
            builder.contentView = icon;
        }
    }

    /**
     * Styles the title and message of a dialog: the title (bold, 18sp, the theme's text colour)
     * shows only when showTitle; the message is 15sp in the theme's text colour when it stands
     * alone, in its secondary colour under a title. Either view may be null.
     */
    public static void applyTextStyle(TextView title, TextView message, boolean showTitle) {
        // Reads the theme at call time, so a later theme change only reaches views styled again
        // after it.
        Theme theme = ThemeManager.getInstance().getTheme();
        if (title != null) {
            title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(theme.getTextColor());
        }
        if (message != null) {
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // The secondary colour is used only when a title exists and is shown; with showTitle
            // true and a null title, the message takes the main text colour.
            message.setTextColor(showTitle && title != null ? theme.getSecondaryTextColor() : theme.getTextColor());
        }
    }

    private static Context getContext() {
        return ActivityStack.getInstance().getContext();
    }

    /**
     * Uses smallestScreenWidthDp, which does not change with rotation, so a 600dp-wide tablet
     * counts as large in both orientations; it is false while no context exists yet.
     */
    private static boolean computeLargeScreen() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    /**
     * Returns 0 without a context instead of failing, so callers during startup get colour 0.
     */
    private static int color(int resId) {
        Context context = getContext();
        return context == null ? 0 : ContextCompat.getColor(context, resId);
    }

    /**
     * Uses the same rounding as DensityUtil.dp2px and returns 0 without a context, which makes
     * margins and corner radii 0 until a context exists.
     */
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
        // A 24dp radius; at density 3.0 this is 72px.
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
