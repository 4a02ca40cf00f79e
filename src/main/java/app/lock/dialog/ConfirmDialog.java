package app.lock.dialog;

import android.app.Activity;
import android.view.View;

import customdialog.CustomDialog;
import dialogconfig.DefaultDialogOptions;
import uikit.DialogUtils;

import locker.app.safe.applocker.R;

/**
 * Asks whether the permission just requested was granted. Both buttons (ids yes and no) go to
 * the listener, which closes the dialog.
 */
public class ConfirmDialog {

    private final Activity activity;
    private final View.OnClickListener listener;

    public ConfirmDialog(Activity activity, View.OnClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        CustomDialog.Builder builder = DialogUtils.createBuilder(activity, new DefaultDialogOptions(activity));
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.contentView = View.inflate(activity, R.layout.d4_dialog_confirm, null);
        builder.contentView.findViewById(R.id.yes).setOnClickListener(listener);
        builder.contentView.findViewById(R.id.no).setOnClickListener(listener);
        CustomDialog.show(activity, builder);
    }
}
