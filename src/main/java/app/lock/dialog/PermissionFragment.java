package app.lock.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prisario.lock.activity.base.BaseLockActivity;

import app.applock.PermissionGuideDialog;

/**
 * Fragment form of the permission guide: a CancelableLockDialog whose guard is a
 * PermissionGuideDialog, shown under its own tag.
 */
public class PermissionFragment extends CancelableLockDialog {

    public static Fragment findFragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(PermissionFragment.class.getSimpleName());
    }

    public static void show(AppCompatActivity activity, DialogInterface.OnDismissListener listener, boolean cancelOnTouchOutside) {
        PermissionFragment dialog = new PermissionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCanceledOnTouchOutside", cancelOnTouchOutside);
        dialog.setArguments(bundle);
        dialog.setDismissListener(listener);
        dialog.show(activity.getSupportFragmentManager(), PermissionFragment.class.getSimpleName());
    }

    @Override
    protected app.applock.PermissionDialog createGuard(BaseLockActivity activity) {
        return new PermissionGuideDialog(activity, isDialogCancelable());
    }
}
