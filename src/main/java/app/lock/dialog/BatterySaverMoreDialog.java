/*
 * Builds a second popup with the detailed battery saver layout and the same Cancel and Allow
 * buttons, opened from BatterySaverDialog's "more" link. Allow forwards the click to the caller's
 * listener, while Cancel dismisses only this dialog and leaves any dialog beneath it open.
 */
package app.lock.dialog;

import android.app.Activity;
import android.view.View;

import app.applock.PopupDialogs;
import app.dialog.ButtonBinder;
import app.dialog.ButtonConfig;
import customdialog.CustomDialog;
import customdialog.DialogManager;

import locker.app.safe.applocker.R;

public class BatterySaverMoreDialog implements View.OnClickListener {

    private final View.OnClickListener confirmListener;
    private final DialogManager dialog;

    public BatterySaverMoreDialog(Activity activity, View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        CustomDialog.Builder builder = PopupDialogs.createPopup(activity);
        builder.paddingLeft = 0;
        builder.paddingTop = 0;
        builder.paddingBottom = 0;
        builder.contentView = View.inflate(activity, R.layout.dialog_battery_saver_more, null);
        ButtonConfig buttonConfig =
            new ButtonConfig()
                .setLayout(R.layout.layout_dialog_button_lr)
                .setNegativeText(R.string.cancel)
                .setPositiveText(R.string.allow);
        ButtonBinder.bind(activity, builder.contentView, buttonConfig, this);
        dialog = CustomDialog.create(activity, builder);
    }

    public void show() {
        dialog.show();
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        // A view with the cancel id dismisses and then runs through the remaining checks, none of
        // which can match the same id.
        if (id == R.id.cancel) {
            dialog.dismiss();
        }
        // Allow leaves this dialog open, so closing it is up to the listener.
        if (id == R.id.dialog_bottom_button_confirm) {
            if (confirmListener != null) {
                confirmListener.onClick(view);
            }
            return;
        }
        if (id == R.id.dialog_bottom_button_cancel) {
            dialog.dismiss();
            return;
        }
    }
}
