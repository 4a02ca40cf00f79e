/*
 * Hosts the permission guard view in a full-screen dialog fragment whose cancelability comes from
 * a flag passed in its arguments. show stores the flag and registers the fragment under its class
 * name, which findFragment uses to look it up again. createContentView reads the flag first,
 * builds the guard with it, and wires the guard's cancel callback to dismiss the fragment.
 */
package app.lock.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prisario.lock.activity.base.BaseLockActivity;

import fragment.BaseDialogFragment;
import app.ui.DialogFactory;
import app.applock.PermissionDialog;

public class CancelableLockDialog extends BaseDialogFragment<BaseLockActivity> {
    protected boolean cancelOnTouchOutside = false;
    protected PermissionDialog guard;

    public static Fragment findFragment(AppCompatActivity activity) {
        // Uses the same tag that show registers, so it finds an instance added by show.
        return activity.getSupportFragmentManager().findFragmentByTag(CancelableLockDialog.class.getSimpleName());
    }

    public static void show(AppCompatActivity activity, DialogInterface.OnDismissListener listener, boolean cancelOnTouchOutside) {
        CancelableLockDialog dialog = new CancelableLockDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCanceledOnTouchOutside", cancelOnTouchOutside);
        dialog.setArguments(bundle);
        if (listener != null) {
            dialog.setDismissListener(listener);
        }
        dialog.show(activity.getSupportFragmentManager(), CancelableLockDialog.class.getSimpleName());
    }

    @Override
    protected boolean isCustomStyle() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before createGuard below, because isDialogCancelable feeds both the guard's
        // constructor and setCancelable; with no arguments the flag stays false and the dialog
        // cannot be cancelled.
        cancelOnTouchOutside = getArguments() != null
                && getArguments().getBoolean("isCanceledOnTouchOutside");

        FrameLayout frameLayout = new FrameLayout(activity);
        // Only the top is padded, by the inset from DialogFactory, so the guard fills the rest of
        // the screen.
        frameLayout.setPadding(0, DialogFactory.getTopInset(), 0, 0);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        guard = createGuard(activity);
        guard.setCallback(new PermissionDialog.PermissionCallback() {
            @Override
            public void onCancel() {
                CancelableLockDialog.this.dismiss();
            }
        });
        guard.refreshViews();
        frameLayout.addView(guard.getRootView());

        setCancelable(isDialogCancelable());

        return frameLayout;
    }

    protected PermissionDialog createGuard(BaseLockActivity activity) {
        return new PermissionDialog(activity, isDialogCancelable());
    }

    public void resetGuard() {
        // guard is assigned in createContentView, so this must only be called after the content
        // view has been created.
        guard.refreshState();
    }

    @Override
    protected boolean isDialogCancelable() {
        return cancelOnTouchOutside;
    }
}
