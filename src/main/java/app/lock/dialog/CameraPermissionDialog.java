/*
 * Full-screen, cancelable dialog fragment that explains the camera permission and asks for it when
 * the user confirms. createDialogView binds the cancel and continue buttons through ButtonBinder
 * with this fragment as listener, and also makes the camera_layout area clickable, so onClick
 * routes all three views.
 */
package app.lock.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.lock.activity.base.BaseLockActivity;

import app.applock.PopupDialogs;
import fragment.BaseDialogFragment;
import app.dialog.ButtonBinder;
import app.dialog.ButtonConfig;
import permission.PermissionChecker;

import locker.app.safe.applocker.R;

public class CameraPermissionDialog extends BaseDialogFragment<BaseLockActivity> implements View.OnClickListener {

    public static void show(AppCompatActivity activity) {
        CameraPermissionDialog fragment = new CameraPermissionDialog();
        fragment.setArguments(new Bundle());
        fragment.show(activity.getSupportFragmentManager(), CameraPermissionDialog.class.getSimpleName());
    }

    @Override
    protected boolean isDialogCancelable() {
        return true;
    }

    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(activity, R.layout.dialog_camera_permission, null);
        // The button layout comes from PopupDialogs, whereas CameraPermissionHelper uses the fixed
        // left-right layout.
        ButtonConfig options = new ButtonConfig().setLayout(PopupDialogs.getButtonLayout())
                .setNegativeText(R.string.cancel)
                .setPositiveText(R.string.continue_string);
        ButtonBinder.bind(activity, view, options, this);
        view.findViewById(R.id.camera_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_bottom_button_cancel) {
            dismiss();
            return;
        }
        // Tapping the camera area counts as confirming. The dialog is dismissed first, and the
        // permission request is started afterwards.
        if (id == R.id.camera_layout || id == R.id.dialog_bottom_button_confirm) {
            dismiss();
            PermissionChecker.requestCameraPermission(activity);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
