/*
 * Builds CustomDialog.Builder instances for the dialogs in this package. Each builder comes from
 * DialogUtils.createBuilder and is made cancelable with translucent-black text colours. It gets a
 * fully transparent background only when the config has both transparency and image background
 * enabled, and otherwise gets the dialog_background drawable. The theme-aware variants set the
 * image-background flag from the current theme index, and buildDialogWithStyle also applies
 * DialogStyle.
 */
package app.cleandialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.prisario.deepcleanmodel.R;

import customdialog.CustomDialog;

import dialogconfig.DefaultDialogOptions;
import dialogconfig.DialogConfig;

import uikit.DialogUtils;
import uikit.ThemeStyleHelper;

public class DialogFactory {

    public static CustomDialog.Builder buildDialog(Context context, DialogConfig config) {


        CustomDialog.Builder builder = DialogUtils.createBuilder(context, config);
        // ColorDrawable(0) has alpha 0, so it draws nothing. If transparency is on but image
        // background is off, dialog_background is used instead.
        builder.background= config.isTransparentEnabled()&&config.isImageBackground()?(new ColorDrawable(0)):(context.getResources().getDrawable(R.drawable.dialog_background));
        builder.cancelable = true;
        // An alpha of 0xDB is 219/255, about 86% opaque black, for primary text. An alpha of 0x8A
        // is 138/255, about 54%, for secondary text.
        builder.primaryTextColor = 0xDB000000;
        builder.secondaryTextColor = 0x8A000000;
        return builder;
    }

    /**
     * The body matches buildDialog line for line, so both return identically configured builders
     * for the same config.
     */
    public static CustomDialog.Builder buildDefaultDialog(Context context, DialogConfig config) {


        CustomDialog.Builder builder = DialogUtils.createBuilder(context, config);
        builder.background= config.isTransparentEnabled()&&config.isImageBackground()?(new ColorDrawable(0)):(context.getResources().getDrawable(R.drawable.dialog_background));
        builder.cancelable = true;
        builder.primaryTextColor = 0xDB000000;
        builder.secondaryTextColor = 0x8A000000;
        return builder;
    }

    public static CustomDialog.Builder buildDialogWithStyle(Context context) {

        DialogConfig config =     new DefaultDialogOptions(context).setTransparentEnabled(true);
        int theme = ThemeStyleHelper.getThemeIndex(context);
        // Theme indexes 0 and 1 keep the drawable background. Any other index, such as 2, turns on
        // image background, and since transparency is already on, the dialog gets the transparent
        // ColorDrawable.
        config.setImageBackground(theme != 0 && theme != 1);

        CustomDialog.Builder builder = buildDialog(context, config);
        builder.style = R.style.DialogStyle;
        return builder;
    }

    /**
     * Sets up the same theme-derived config as buildDialogWithStyle, but leaves builder.style at
     * whatever createBuilder chose.
     */
    public static CustomDialog.Builder buildDialogForContext(Context context) {

        DialogConfig config =     new DefaultDialogOptions(context).setTransparentEnabled(true);
        int theme = ThemeStyleHelper.getThemeIndex(context);
        config.setImageBackground(theme != 0 && theme != 1);

        return buildDialog(context, config);
    }

    /**
     * Starts from buildDefaultDialog and sets the background with the same transparency and
     * image-background test.
     */
    public static CustomDialog.Builder buildDialogWithBackground(Context context, DialogConfig config) {

        CustomDialog.Builder builder = buildDefaultDialog(context, config);
        builder.background= config.isTransparentEnabled()&&config.isImageBackground()?(new ColorDrawable(0)):(context.getResources().getDrawable(R.drawable.dialog_background));
        return builder;
    }

}
