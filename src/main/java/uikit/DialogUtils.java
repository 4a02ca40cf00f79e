/*
 * createBuilder copies a DialogConfig into a CustomDialog.Builder and fixes the look from its dark
 * flag; show then turns a builder into a DialogManager for an activity, overriding the gravity,
 * and tells a theme callback once the dialog is up.
 */
package uikit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import app.util.DensityUtil;
import callback.ThemeCallback;
import customdialog.CustomDialog;
import customdialog.DialogManager;
import dialogconfig.DialogConfig;

/**
 * Builds and shows CustomDialogs from a DialogConfig.
 */
public class DialogUtils {

    /**
     * A builder carrying config: closing rules, theme, size, dimming, bottom or centre
     * placement, and the light or dark look (text colours and a rounded panel of that colour),
     * with 20dp panel padding and 8dp between the texts and the content view.
     */
    public static CustomDialog.Builder createBuilder(Context context, DialogConfig config) {
        CustomDialog.Builder builder = new CustomDialog.Builder();
        builder.cancelable = config.isCancelable();
        builder.canceledOnTouchOutside = config.isCanceledOnTouchOutside();
        builder.style = config.getStyle();
        builder.fullScreen = config.isFullScreen();
        // Bottom-aligned dialogs always span the full width, whatever isFullWidth says.
        builder.fullWidth = config.isFullWidth() || config.isBottomAligned();
        builder.dimBehind = config.isDimBehind();
        // This gravity is provisional: show replaces it with its own gravity argument.
        builder.gravity = config.isBottomAligned() ? Gravity.BOTTOM : Gravity.CENTER;
        boolean dark = config.isDarkStyle();
        // The top byte is alpha: 0xDE is 222 of 255, about 87% opaque, for primary text; 0x8A is
        // 138, about 54%, for secondary text.
        builder.primaryTextColor = dark ? 0xDEFFFFFF : 0xDE000000;
        builder.secondaryTextColor = dark ? 0x8AFFFFFF : 0x8A000000;

        GradientDrawable background = new GradientDrawable();
        background.setColor(dark ? 0xFF2B2C31 : 0xFFFFFFFF);
        background.setCornerRadius(DensityUtil.dp2px(context, 12));
        builder.background = background;

        builder.padding = DensityUtil.dp2px(context, 20);
        // Only the top content padding is non-zero, giving the 8dp gap between the texts and the
        // content view.
        builder.contentPadding = 0;
        builder.contentPaddingTop = DensityUtil.dp2px(context, 8);
        return builder;
    }

    /**
     * Shows builder's dialog in activity at gravity. dismissListener (may be null) is called after
     * the builder's own. An enabled callback is given the current theme index as the dialog
     * opens, so the activity behind it takes the same theme. Returns null, showing nothing, when
     * the activity is missing, finishing or destroyed.
     */
    public static DialogManager show(Activity activity, CustomDialog.Builder builder, DialogInterface.OnDismissListener dismissListener, int gravity, ThemeCallback callback) {
        if (!CustomDialog.canShowIn(activity) || builder == null) {
            // A null builder also returns null, so callers must check the result before using it.
            return null;
        }
        // Overwrites the bottom-or-centre gravity createBuilder chose; the builder itself keeps
        // this new value.
        builder.gravity = gravity;
        DialogManager dialog = CustomDialog.create(activity, builder);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
        // Runs after show, and only when the callback reports itself enabled.
        if (callback != null && callback.isEnabled()) {
            callback.onThemeChanged(ThemeStyleHelper.getThemeIndex(activity));
        }
        return dialog;
    }
}
