/*
 * Builds a popup with Cancel and Allow buttons and an underlined "more" link, all routed to this
 * object's onClick. The constructor inflates the layout into a CustomDialog builder, binds the
 * buttons, creates the dialog and attaches its window to a WindowHelper tied to the hosting lock
 * activity. show displays the dialog and then lets the helper show the window. Allow hands the
 * click to the caller's listener, the link opens BatterySaverMoreDialog with that same listener,
 * and Cancel closes every managed dialog.
 */
package app.lock.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.applock.PopupDialogs;
import app.dialog.ButtonBinder;
import app.dialog.ButtonConfig;
import customdialog.CustomDialog;
import customdialog.DialogManager;
import helper.WindowHelper;

import com.prisario.lock.activity.base.BaseLockActivity;

import locker.app.safe.applocker.R;

public class BatterySaverDialog implements View.OnClickListener {

    private final Activity activity;
    private final View.OnClickListener confirmListener;
    private final DialogManager dialog;
    private final WindowHelper windowHelper;

    public BatterySaverDialog(Activity activity, View.OnClickListener confirmListener) {
        this.activity = activity;
        this.confirmListener = confirmListener;
        CustomDialog.Builder builder = PopupDialogs.createPopup(activity);
        builder.paddingLeft = 0;
        builder.paddingTop = 0;
        builder.paddingBottom = 0;
        builder.contentView = View.inflate(activity, R.layout.dialog_battery_saver, null);
        ButtonConfig buttonsConfig =
            new ButtonConfig()
                .setLayout(R.layout.layout_dialog_button_lr)
                .setNegativeText(R.string.cancel)
                .setPositiveText(R.string.allow);
        ButtonBinder.bind(activity, builder.contentView, buttonsConfig, this);
        TextView tvMore = builder.contentView.findViewById(R.id.more);
        // OR-ing keeps the existing paint flags and only adds underlining.
        tvMore.setPaintFlags(tvMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvMore.setOnClickListener(this);
        dialog = CustomDialog.create(activity, builder);

        // The cast means the activity passed in must be a BaseLockActivity; any other Activity
        // fails here with a ClassCastException.
        windowHelper = new WindowHelper((BaseLockActivity) activity, Gravity.CENTER);
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                BatterySaverDialog.this.windowHelper.detach(BatterySaverDialog.this.dialog.getWindow());
            }
        };
        // The window is attached during construction, so the helper already holds it before show()
        // is called.
        windowHelper.attach(dialog.getWindow());
    }

    public void show() {
        dialog.show();
        windowHelper.show(dialog.getWindow());
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.more) {
            // The detail dialog receives the same confirm listener, so Allow there acts as Allow
            // here; this dialog stays open beneath it.
            new BatterySaverMoreDialog(activity, confirmListener).show();
            return;
        }
        if (id == R.id.dialog_bottom_button_confirm) {
            // Allow does not close anything itself; closing is left to the listener, and with a
            // null listener the tap does nothing.
            if (confirmListener != null) {
                confirmListener.onClick(view);
            }
            return;
        }
        if (id == R.id.dialog_bottom_button_cancel) {
            // dismissAll closes every dialog the DialogManager tracks, not only this one.
            DialogManager.dismissAll();
            return;
        }
    }
}
