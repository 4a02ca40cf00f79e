/*
 * Static factories only: the one-argument form uses DefaultDialogOptions and calls the
 * two-argument one, which takes DialogUtils's builder for the config and sets the OK and Cancel
 * labels from resources. Every call returns a new builder for the caller to complete.
 */
package dialog;

import android.app.Activity;

import customdialog.CustomDialog;
import dialogconfig.DefaultDialogOptions;
import dialogconfig.DialogConfig;
import uikit.DialogUtils;

import locker.app.safe.applocker.R;

/**
 * Builders of the app's common dialog (customdialog.CustomDialog) for the gallery: the look of a
 * DialogConfig plus OK / Cancel buttons. Callers add the message and, where needed, listeners.
 */
public final class DialogBuilders {

    /**
     * Not instantiable; the class holds only static methods.
     */
    private DialogBuilders() {
    }

    /** A builder with the default options of activity (light or dark with the night mode). */
    public static CustomDialog.Builder create(Activity activity) {
        return create(activity, new DefaultDialogOptions(activity));
    }

    /** A builder with config's look and closing rules. */
    public static CustomDialog.Builder create(Activity activity, DialogConfig config) {
        CustomDialog.Builder builder = DialogUtils.createBuilder(activity, config);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        return builder;
    }
}
