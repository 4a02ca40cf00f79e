/*
 * Shows a tip dialog holding a SelectBox, unless AppLockPreferences already marks the tip as
 * hidden. Pressing OK calls DialogManager.dismissAll. If the box is selected at that moment, it
 * stores the hidden flag, so every later call returns before building a dialog.
 */
package app.cleandialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.prisario.deepcleanmodel.R;
import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.view.SelectBox;

import callback.ThemeCallback;

import app.applock.AppLockPreferences;

import customdialog.CustomDialog;
import customdialog.DialogManager;

import dialogconfig.DefaultDialogOptions;

import uikit.DialogUtils;

public class ExitConfirmDialog {

    public static void dismiss() {

        DialogManager.dismissAll();

    }

    private static View createSelectView(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.dialog_exit_tip, null);
    }

    public static void showExitConfirm(final BaseActivity activity) {
        // The stored flag is checked before any view is inflated, so a hidden tip costs nothing.
        if (AppLockPreferences.getInstance().isTipHidden()) {
            return;
        }

        // Transparency is on, while the image-background flag keeps the DefaultDialogOptions
        // default. That flag decides between the transparent background and the drawable
        // background.
        final CustomDialog.Builder builder =           DialogFactory.buildDialogWithBackground(activity, new DefaultDialogOptions(activity).setTransparentEnabled(true));
        View view = createSelectView(activity);
        builder.contentView = view ;
        SelectBox selectBox = view.findViewById(R.id.select_box);
        selectBox.setImageResource(R.drawable.ic_select);
        builder.positiveText = activity.getResources().getString(R.string.ok);
        builder.positiveListener = new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dismiss();

                // The box state is read when OK is clicked, not when the dialog is built, so the
                // user's last toggle is what gets saved. Closing by cancel saves nothing.
                if (selectBox.isSelected()) {
                    AppLockPreferences.getInstance().setTipHidden(true);
                }
            }
        };
        DialogUtils.show(activity, builder, null, Gravity.BOTTOM,   new ThemeCallback() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void onThemeChanged(int theme) {
                activity.applyTheme(theme);
            }
        });
    }

}
