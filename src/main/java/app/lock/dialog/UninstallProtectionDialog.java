/*
 * Full-screen fragment that explains uninstall protection and turns it on or off through
 * DeviceAdminManager. launch stores the current state as a boolean argument. onCreateContentView
 * reads that state into protectionEnabled and uses it to choose the title, body and button text.
 * onClick acts on the same flag: when protection is on, the button removes the device admin; when
 * it is off, the button requests admin rights from the activity. Either way the fragment then
 * dismisses.
 */
package app.lock.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import fragment.BaseDialogFragment;
import app.lock.DeviceAdminManager;
import app.ui.DialogFactory;
import app.util.DensityUtil;

import com.prisario.lock.activity.base.BaseLockActivity;

import locker.app.safe.applocker.R;

public class UninstallProtectionDialog extends BaseDialogFragment<BaseLockActivity> implements View.OnClickListener {

    public static void launch(AppCompatActivity activity, boolean enable) {
        UninstallProtectionDialog dialog = new UninstallProtectionDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("UninstallProtectionEnable", enable);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), UninstallProtectionDialog.class.getSimpleName());
    }

    /**
     * Set only in onCreateContentView, so onClick depends on the view having been created first.
     */
    private boolean protectionEnabled;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.protectionEnabled = bundle.getBoolean("UninstallProtectionEnable");
        } else {
            // Missing arguments count as protection off, so the dialog offers to turn it on.
            this.protectionEnabled = false;
        }
        FrameLayout frameLayout = new FrameLayout(activity);
        int padding = DensityUtil.dp2px(activity, 24f);
        // The sides and bottom get 24dp, while the top gets the status bar height so the content
        // clears the status bar.
        frameLayout.setPadding(padding, DialogFactory.getStatusBarHeight(), padding, padding);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View root = View.inflate(activity, R.layout.dialog_new_app_alter_remind, null);
        ((AppCompatImageView) root.findViewById(R.id.app_alter_iv)).setImageResource(R.drawable.ic_dialog_uninstall_protection);
        TextView tvTitle = root.findViewById(R.id.dialog_uninstall_title);
        tvTitle.setText(this.activity.getResources().getString(this.protectionEnabled ? R.string.dialog_uninstall_close_title : R.string.get_app_message_permission));
        TextView tvContent = root.findViewById(R.id.dialog_uninstall_content);
        String appName = this.activity.getResources().getString(R.string.app_locker_name);
        tvContent.setText(this.protectionEnabled ? this.activity.getResources().getString(R.string.dialog_uninstall_close_content)
                : String.format(this.activity.getResources().getString(R.string.dialog_uninstall_open_content), appName));
        TextView tvOK = root.findViewById(R.id.dialog_sure_bt);
        tvOK.setText(this.activity.getResources().getString(this.protectionEnabled ? R.string.ok : R.string.set_now));
        tvOK.setOnClickListener(this);
        frameLayout.addView(root);

        return frameLayout;
    }

    @Override
    public void onClick(View view) {
        // Only the OK button has this listener, so the view id is not checked.
        if (this.protectionEnabled) {
            DeviceAdminManager.getInstance().removeAdmin();
        } else {
            DeviceAdminManager.getInstance().requestAdmin(activity);
        }
        dismiss();
    }
}
