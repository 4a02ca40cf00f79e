/*
 * Full-screen fragment asking the user to confirm unlocking one app, showing that app's icon and
 * name. launch stores the AppInfo2 as a serializable argument under "AppInfo", sets the caller's
 * dismiss listener and shows the fragment. onCreateContentView reads the argument back into
 * appInfo before building the view, and onClick relies on that field. Confirm calls
 * LockManager.unlockApp with it and dismisses; Cancel only dismisses. The window has no dim, uses
 * the PopupAlphaAnim animation style and closes on a touch outside.
 */
package app.lock.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import fragment.BaseDialogFragment;
import app.image.AppIconLoader;
import app.lock.LockManager;
import entity.AppInfo2;
import app.util.DensityUtil;

import com.prisario.lock.activity.base.BaseLockActivity;

import locker.app.safe.applocker.R;

public class ConfirmUnlockDialog extends BaseDialogFragment<BaseLockActivity> implements View.OnClickListener {

    public static void launch(AppCompatActivity activity, AppInfo2 appInfo, DialogInterface.OnDismissListener onDismissListener) {
        ConfirmUnlockDialog dialog = new ConfirmUnlockDialog();
        Bundle bundle = new Bundle();
        // Arguments are kept across fragment recreation, unlike plain fields, so the app travels
        // in the bundle and is restored in onCreateContentView.
        bundle.putSerializable("AppInfo", appInfo);
        dialog.setArguments(bundle);
        dialog.setOnDismissListener(onDismissListener);
        dialog.show(activity.getSupportFragmentManager(), ConfirmUnlockDialog.class.getSimpleName());
    }

    private AppInfo2 appInfo;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    protected boolean isDimEnabled() {
        return false;
    }

    @Override
    protected int getWindowAnimations() {
        return R.style.PopupAlphaAnim;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments appInfo stays null: the title falls back to an empty string, and
            // confirm passes null to unlockApp.
            this.appInfo = (AppInfo2) getArguments().getSerializable("AppInfo");
        }
        FrameLayout frameLayout = new FrameLayout(activity);
        // 24dp is converted to pixels for the current screen, for example 72 px at 3x density, and
        // applied to all four sides.
        int padding = DensityUtil.dp2px(activity, 24f);
        frameLayout.setPadding(padding, padding, padding, padding);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View root = View.inflate(activity, R.layout.dialog_confirm_to_unlock, null);

        AppCompatImageView iconView = root.findViewById(R.id.icon);
        AppIconLoader.loadIcon(iconView, this.appInfo);

        TextView tvAppName = root.findViewById(R.id.title);
        tvAppName.setText(this.appInfo == null ? "" : this.appInfo.getName());

        root.findViewById(R.id.cancel).setOnClickListener(this);
        root.findViewById(R.id.confirm).setOnClickListener(this);

        frameLayout.addView(root);
        return frameLayout;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.confirm) {
            // The unlock happens before dismissing, so the caller's dismiss listener runs after
            // the state has already changed.
            LockManager.getInstance().unlockApp(this.appInfo);
            dismiss();
        }
    }
}
