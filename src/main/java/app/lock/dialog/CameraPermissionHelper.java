/*
 * Shows the same camera-permission content as CameraPermissionDialog, but as a CustomDialog from
 * DialogManager instead of a fragment. The constructor inflates the layout, zeros the builder's
 * content padding, binds the buttons with this helper as listener, creates the dialog and then
 * strips the margins from the content view. show only displays the dialog that was already built.
 * Clicks close through the static DialogManager.dismissAll rather than through this helper's own
 * dialog.
 */
package app.lock.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.applock.PopupDialogs;
import app.dialog.ButtonBinder;
import app.dialog.ButtonConfig;
import permission.PermissionChecker;
import customdialog.CustomDialog;
import customdialog.DialogManager;

import locker.app.safe.applocker.R;

public class CameraPermissionHelper implements View.OnClickListener {

    private final CustomDialog.Builder dialogBuilder;
    private final DialogManager dialog;
    private final AppCompatActivity activity;

    public CameraPermissionHelper(AppCompatActivity activity) {
        this.activity = activity;
        dialogBuilder = PopupDialogs.createPopup(activity);
        View contentView = View.inflate(activity, R.layout.dialog_camera_permission, null);
        contentView.findViewById(R.id.camera_layout).setOnClickListener(this);
        // Only the padding, left, top and bottom fields are zeroed here; contentPaddingRight keeps
        // the value the builder gave it.
        dialogBuilder.contentPadding = 0;
        dialogBuilder.contentPaddingLeft = 0;
        dialogBuilder.contentPaddingTop = 0;
        dialogBuilder.contentPaddingBottom = 0;
        dialogBuilder.contentView = contentView;
        ButtonConfig options = new ButtonConfig()
                .setLayout(R.layout.layout_dialog_button_lr)
                .setNegativeText(R.string.cancel)
                .setPositiveText(R.string.continue_string);
        ButtonBinder.bind(activity, dialogBuilder.contentView, options, this);
        dialog = CustomDialog.create(activity, dialogBuilder);
        resetMargins();
    }

    /**
     * Margins are reset only when the content view's layout params are LinearLayout.LayoutParams.
     * With any other type, or with no params at all, the method does nothing. The top margin is
     * left unchanged.
     */
    public void resetMargins() {
        ViewGroup.LayoutParams layoutParams = dialogBuilder.contentView.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            linearLayoutParams.leftMargin = 0;
            linearLayoutParams.rightMargin = 0;
            linearLayoutParams.bottomMargin = 0;
            dialogBuilder.contentView.setLayoutParams(linearLayoutParams);
        }
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_bottom_button_cancel) {
            DialogManager.dismissAll();
            return;
        }
        // The camera area and the confirm button both close the dialogs first and then request the
        // permission.
        if (id == R.id.camera_layout || id == R.id.dialog_bottom_button_confirm) {
            DialogManager.dismissAll();
            PermissionChecker.requestCameraPermission(activity);
        }
    }
}
