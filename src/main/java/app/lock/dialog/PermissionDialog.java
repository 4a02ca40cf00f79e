package app.lock.dialog;

import com.prisario.lock.activity.base.BaseLockActivity;

import app.applock.PermissionGuideDialog;

/**
 * Popup form of the permission guide (battery exemption, auto start, accessibility): a
 * BaseLockDialog whose guard is a PermissionGuideDialog. A hideable dialog offers cancel and
 * confirm and checks the accessibility row; a dialog that cannot be hidden shows one button.
 */
public class PermissionDialog extends BaseLockDialog {

    public PermissionDialog(BaseLockActivity activity) {
        super(activity);
    }

    @Override
    protected app.applock.PermissionDialog createGuard(BaseLockActivity activity) {
        return new PermissionGuideDialog(activity, isHideable());
    }
}
