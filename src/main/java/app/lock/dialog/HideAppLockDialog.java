/*
 * Full-screen dialog fragment that asks whether to hide the app lock, showing the icon for the
 * activity name passed in. show stores that name in the arguments; createContentView reads it,
 * picks the matching icon and wires both buttons to onClick. The grant button hands off to the
 * host activity's hiding dialog only when that host is a HideAppLockActivity.
 */
package app.lock.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.lock.activity.HideAppLockActivity;
import com.prisario.lock.activity.base.BaseLockActivity;

import locker.app.safe.applocker.R;

import app.applock.AppLockHelper;
import fragment.BaseDialogFragment;
import app.ui.DialogFactory;
import app.util.DensityUtil;

public class HideAppLockDialog extends BaseDialogFragment<BaseLockActivity> implements View.OnClickListener {
    /**
     * Used only when the fragment has no arguments.
     */
    private String replaceActivityName = "com.prisario.lock.activity.AppDefaultActivity";

    public static void show(AppCompatActivity activity, String replaceActivityName) {
        HideAppLockDialog dialog = new HideAppLockDialog();
        Bundle bundle = new Bundle();
        bundle.putString("ReplaceActivity", replaceActivityName);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), HideAppLockDialog.class.getSimpleName());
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
        if (getArguments() != null) {
            // When arguments exist their value replaces the default, even if the key is absent and
            // the value is null.
            replaceActivityName = getArguments().getString("ReplaceActivity");
        }
        FrameLayout root = new FrameLayout(activity);
        // 24 dp of padding on the left, right and bottom; the top uses the inset from
        // DialogFactory.
        int padding = DensityUtil.dp2px(activity, 24);
        root.setPadding(padding, DialogFactory.getTopInset(), padding, padding);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View view = View.inflate(activity, R.layout.dialog_hide_app_lock, null);
        ((AppCompatImageView) view.findViewById(R.id.icon))
                .setImageResource(AppLockHelper.getIconRes(replaceActivityName));
        view.findViewById(R.id.grant).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        root.addView(view);
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.grant) {
            // The fragment is dismissed before the next dialog is opened; with any other host
            // activity, grant only dismisses.
            dismiss();
            if (activity instanceof HideAppLockActivity) {
                (((HideAppLockActivity) activity)).showHidingDialog();
            }
        } else if (id == R.id.cancel) {
            dismiss();
        }
    }
}
