/*
 * Shows two bottom-anchored confirmation dialogs whose positive button closes the dialog and
 * finishes the activity. The negative button gets text but no listener here. Both dialogs are
 * built with buildDialogForContext, so their background follows the current theme. Both then
 * replace the factory's default text colours with dialog_text_color. They differ only in the
 * message string.
 */
package app.cleandialog;

import android.content.DialogInterface;
import android.view.Gravity;

import com.prisario.deepcleanmodel.R;
import com.prisario.deepcleanmodel.base.BaseActivity;

import callback.ThemeCallback;

import customdialog.CustomDialog;
import customdialog.DialogManager;

import uikit.DialogUtils;

public class DialogHelper {

    public static void dismiss() {

        DialogManager.dismissAll();

    }

    /**
     * This dialog shows the exit_message string, while showExitDialog shows stop_message.
     */
    public static void showConfirmDialog(final BaseActivity activity) {

        final CustomDialog.Builder builder = DialogFactory.buildDialogForContext(activity);
        builder.title = activity.getString(R.string.tip);
        builder.message = activity.getString(R.string.exit_message);
        builder.positiveText = activity.getString(R.string.exit);
        builder.negativeText
                = activity.getString(R.string.cancel);
        builder.positiveListener
                = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This closes only the dialog that was clicked, not every managed dialog, and it
                // runs before finish so the dialog is not left attached to a finishing activity.
                dialog.dismiss();
                activity.finish();
            }
        };
        // These colours are set after the factory has run, so they override 0xDB000000 and
        // 0x8A000000. Primary and secondary text end up the same colour.
        builder.primaryTextColor = activity.getResources().getColor(R.color.dialog_text_color);
        builder.secondaryTextColor = activity.getResources().getColor(R.color.dialog_text_color);

        // The dialog is anchored at the bottom, and theme changes while it is shown are passed to
        // activity.applyTheme.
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

    /**
     * The flow is the same as showConfirmDialog, except the message is stop_message.
     */
    public static void showExitDialog(final BaseActivity activity) {

        final CustomDialog.Builder builder = DialogFactory.buildDialogForContext(activity);
        builder.title = activity.getString(R.string.tip);
        builder.message = activity.getString(R.string.stop_message);
        builder.positiveText = activity.getString(R.string.exit);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener
                = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        };
        builder.primaryTextColor = activity.getResources().getColor(R.color.dialog_text_color);
        builder.secondaryTextColor = activity.getResources().getColor(R.color.dialog_text_color);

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
