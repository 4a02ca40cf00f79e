/*
 * Full-screen dialog fragment with a single confirm button that turns on locking offers for new
 * apps. Confirming sets the "save_new_app_lock" preference to true, the same value
 * NewAppLockDialog's switch controls, then dismisses; the caller's dismiss listener is passed in
 * through show.
 */
package app.lock.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.lock.activity.base.BaseLockActivity;

import locker.app.safe.applocker.R;

import app.applock.AppLockPreferences;
import fragment.BaseDialogFragment;
import app.util.DensityUtil;
import app.ui.DialogFactory;

public class NewAppRemindDialog extends BaseDialogFragment<BaseLockActivity> implements View.OnClickListener {
    public static void show(AppCompatActivity activity, DialogInterface.OnDismissListener listener) {
        NewAppRemindDialog dialog = new NewAppRemindDialog();
        dialog.setDismissListener(listener);
        // The arguments bundle is empty; no value is read from it.
        dialog.setArguments(new Bundle());
        dialog.show(activity.getSupportFragmentManager(), NewAppRemindDialog.class.getSimpleName());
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
        FrameLayout root = new FrameLayout(activity);
        int padding = DensityUtil.dp2px(activity, 24);
        // 24 dp of padding on the sides and bottom; the top uses the inset from DialogFactory.
        root.setPadding(padding, DialogFactory.getTopInset(), padding, padding);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View view = View.inflate(activity, R.layout.dialog_new_app_alter_remind, null);
        view.findViewById(R.id.dialog_sure_bt).setOnClickListener(this);
        root.addView(view);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button changes the preference; leaving the dialog any other way leaves
        // it as it was.
        if (v.getId() == R.id.dialog_sure_bt) {
            AppLockPreferences.getInstance().putBoolean("save_new_app_lock", true);
            dismiss();
        }
    }
}
