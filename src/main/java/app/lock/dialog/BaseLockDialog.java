/*
 * Wraps a permission guard view in a custom dialog that the lock activity shows and hides. The
 * constructor builds the guard, the dialog and a window helper, then attaches the helper to the
 * dialog window. show, onResume and the dismiss listener keep the helper in step with that window.
 * The guard's cancel callback leads to onGuardFinished, which closes the dialog unless the
 * activity is already destroyed. Subclasses change behaviour by overriding isHideable, getGravity,
 * createGuard and setupGuard.
 */
package app.lock.dialog;

import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.prisario.lock.activity.base.BaseLockActivity;

import app.util.ScreenUtils;

import helper.WindowHelper;
import dialogconfig.DefaultDialogOptions;
import dialogconfig.DialogConfig;
import app.ui.DialogFactory;
import customdialog.CustomDialog;
import customdialog.DialogManager;
import app.applock.PermissionDialog;
import app.applock.PopupDialogs;

public class BaseLockDialog {
    protected final BaseLockActivity activity;
    protected final PermissionDialog guard;
    protected DialogManager dialog;
    protected CustomDialog.Builder dialogBuilder;
    protected WindowHelper windowHelper;
    protected DialogInterface.OnDismissListener externalDismissListener;

    public BaseLockDialog(final BaseLockActivity activity) {
        this.activity = activity;
        // createGuard, isHideable and getGravity are called from this constructor, so any override
        // runs before the subclass's own field initializers.
        this.guard = createGuard(activity);

        DialogConfig c = new DefaultDialogOptions(activity);
        // Outside the popup style the dialog sits at the bottom, and that choice later fixes the
        // window helper's gravity to BOTTOM instead of getGravity().
        if (!DialogFactory.isPopupStyle) {
            c.setShowAtBottom(true);
        }

        dialogBuilder = PopupDialogs.createPopupWithOptions(activity, c);
        dialogBuilder.paddingLeft = 0;
        dialogBuilder.paddingTop = 0;
        dialogBuilder.paddingBottom = 0;
        dialogBuilder.cancelable = isHideable();
        dialogBuilder.canceledOnTouchOutside = isHideable();

        dialogBuilder.contentView = guard.getRootView();
        dialog = CustomDialog.create(activity, dialogBuilder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // windowHelper is read only when the dialog is dismissed, after the constructor
                // below has assigned it; the helper is detached first, then the caller's listener,
                // if one is set, is told.
                windowHelper.detach(BaseLockDialog.this.dialog.getWindow());
                if (externalDismissListener != null) {
                    externalDismissListener.onDismiss(dialog);
                }
            }
        });

        if (c.isShowAtBottom()) {
            windowHelper = new WindowHelper(activity, Gravity.BOTTOM);
        } else {
            windowHelper = new WindowHelper(activity, getGravity());
        }
        guard.setCallback(new PermissionDialog.PermissionCallback() {
            @Override
            public void onCancel() {
                onGuardFinished();
            }
        });

        setupGuard();

        windowHelper.attach(dialog.getWindow());
    }

    public boolean isHideable() {
        return true;
    }

    public boolean canShow() {
        return guard.hasUsageStatsPermission()
                && guard.hasOverlayPermission()
                && guard.hasBackgroundStartPermission();
    }

    protected PermissionDialog createGuard(BaseLockActivity activity) {
        return new PermissionDialog(activity, isHideable());
    }

    public void onGuardFinished() {
        // Does nothing once the activity is destroyed, and dismisses only a dialog that is
        // showing.
        if (activity.isDestroyed()) {
            return;
        }
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    protected void setupGuard() {
        guard.refreshViews();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void adjustWidth() {
        if (activity.isDestroyed()) {
            return;
        }
        // Only the popup style is resized; on a 1080 px wide screen the width becomes (int)(1080 *
        // 0.9) = 972 px.
        if (!DialogFactory.isPopupStyle) {
            return;
        }
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (ScreenUtils.getScreenWidth(activity) * 0.9f);
                window.setAttributes(params);
            }
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        externalDismissListener = listener;
    }

    public void onResume() {
        // On API 29 and lower the helper is attached again on every resume; the guard state is
        // refreshed on all versions.
        if (Build.VERSION.SDK_INT <= 29) {
            windowHelper.attach(dialog.getWindow());
        }
        guard.refreshState();
    }

    public void show() {
        if (dialog != null && !activity.isDestroyed()) {
            // The width is set after the dialog is shown and before the helper's show call, and
            // nothing happens for a destroyed activity.
            dialog.show();
            adjustWidth();
            windowHelper.show(dialog.getWindow());
        }
    }
}
