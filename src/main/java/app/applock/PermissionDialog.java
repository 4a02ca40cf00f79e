/*
 * Builds a dialog view that lists three permissions: usage stats, drawing over other apps, and
 * starting activities from the background. Each has a row with a checkbox, and the row is hidden
 * once the permission is granted. Clicking a row, or the confirm button, tries to get the missing
 * permissions and opens a system page for the first one that is missing. When all three checkboxes
 * are selected, updateConfirmState reports completion through the callback's onCancel.
 * refreshViews fills in the rows, and refreshState re-reads the permissions, for example after the
 * user comes back from a page.
 */
package app.applock;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.lock.activity.PermissionEnableGuideActivity;
import com.prisario.lock.activity.base.BaseLockActivity;

import app.dialog.ButtonConfig;
import app.dialog.ButtonBinder;
import locker.app.safe.applocker.R;
import permission.OverlayPermissionChecker;
import util.LockUtils;

public class PermissionDialog implements View.OnClickListener {
    protected final AppCompatImageView icon;
    protected final TextView describe;
    protected final TextView describeSub;
    protected final View layout1;
    protected final AppCompatImageView icon1;
    protected final TextView describe1;
    protected final TextView title1;
    protected final View layout2;
    protected final AppCompatImageView icon2;
    protected final TextView describe2;
    protected final TextView title2;
    protected final View layout3;
    protected final AppCompatImageView icon3;
    protected final TextView describe3;
    protected final TextView title3;
    protected final AppCompatImageView checkBox1;
    protected final AppCompatImageView checkBox2;
    protected final AppCompatImageView checkBox3;
    protected final View rootView;
    protected final BaseLockActivity activity;
    protected PermissionCallback callback;
    /**
     * Only handed to getButtonLayout in the constructor; the base implementation ignores it.
     */
    protected final boolean fromSettings;

    public PermissionDialog(BaseLockActivity activity, boolean fromSettings) {
        this.activity = activity;
        this.fromSettings = fromSettings;
        rootView = View.inflate(activity, R.layout.dialog_set_permission, null);
        // getButtonLayout is called from the constructor, so an override runs before any field of
        // its own subclass is assigned.
        ButtonBinder.bind(activity, rootView, new ButtonConfig().setLayout(getButtonLayout(fromSettings)).setNegativeText(R.string.cancel).setPositiveText(R.string.dialog_permission_set), this);
        icon = rootView.findViewById(R.id.permission_icon);
        describe = rootView.findViewById(R.id.permission_describe);
        describeSub = rootView.findViewById(R.id.permission_describe_sub);

        layout1 = rootView.findViewById(R.id.permission_layout_1);
        layout1.setOnClickListener(this);
        icon1 = rootView.findViewById(R.id.permission_icon_1);
        title1 = rootView.findViewById(R.id.permission_title_1);
        checkBox1 = rootView.findViewById(R.id.permission_check_box_1);
        describe1 = rootView.findViewById(R.id.permission_describe_1);

        layout2 = rootView.findViewById(R.id.permission_layout_2);
        layout2.setOnClickListener(this);
        icon2 = rootView.findViewById(R.id.permission_icon_2);
        title2 = rootView.findViewById(R.id.permission_title_2);
        checkBox2 = rootView.findViewById(R.id.permission_check_box_2);
        describe2 = rootView.findViewById(R.id.permission_describe_2);

        layout3 = rootView.findViewById(R.id.permission_layout_3);
        layout3.setOnClickListener(this);
        icon3 = rootView.findViewById(R.id.permission_icon_3);
        title3 = rootView.findViewById(R.id.permission_title_3);
        checkBox3 = rootView.findViewById(R.id.permission_check_box_3);
        describe3 = rootView.findViewById(R.id.permission_describe_3);
    }

    public boolean hasUsageStatsPermission() {
        return VipManager.hasUsageStatsPermission();
    }

    public boolean hasOverlayPermission() {
        return VipManager.hasOverlayPermission();
    }

    public boolean hasBackgroundStartPermission() {
        return VipManager.hasBackgroundStartPermission();
    }

    public void updateConfirmState() {
        // Needs all three checkboxes selected and a callback set. Completion goes through
        // onCancel, the same method the cancel button calls.
        if (checkBox1.isSelected() && checkBox2.isSelected() && checkBox3.isSelected() && callback != null) {
            callback.onCancel();
        }
    }

    /**
     * The base dialog always uses the single-button layout, whatever fromSettings is.
     */
    protected int getButtonLayout(boolean fromSettings) {
        return R.layout.layout_dialog_button_single;
    }

    public View getRootView() {
        return rootView;
    }

    public void refreshViews() {
        describe.setText(R.string.dialog_permission_remind);
        title1.setText(PermissionStringIds.getDialogAppPermission());
        icon1.setImageResource(R.drawable.ic_risk_accessing_usage_states);
        checkBox1.setSelected(hasUsageStatsPermission());
        // The description is formatted with the app's display name.
        describe1.setText(activity.getResources().getString(PermissionStringIds.getDialogAppPermissionDescribe(), activity.getResources().getString(R.string.app_locker_name)));
        // A granted permission hides its whole row, so only the missing ones are shown.
        layout1.setVisibility(checkBox1.isSelected() ? View.GONE : View.VISIBLE);

        title2.setText(PermissionStringIds.getAppOverPermission());

        icon2.setImageResource(R.drawable.ic_risk_over_other_apps);
        checkBox2.setSelected(hasOverlayPermission());
        describe2.setText(activity.getResources().getString(PermissionStringIds.getAppOverPermissionDescribe(), activity.getResources().getString(R.string.app_locker_name)));
        layout2.setVisibility(checkBox2.isSelected() ? View.GONE : View.VISIBLE);

        title3.setText(R.string.dialog_start_activity_background);
        icon3.setImageResource(R.drawable.ic_background_start_permission);
        checkBox3.setSelected(hasBackgroundStartPermission());
        describe3.setText(R.string.dialog_start_activity_background);
        layout3.setVisibility(checkBox3.isSelected() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns true when requestUsageAccess reports that it opened a page. When the permission is
     * already granted, it marks the row and returns false.
     */
    public boolean onLayout1Clicked() {
        if (hasUsageStatsPermission()) {
            checkBox1.setSelected(true);
            updateConfirmState();
            return false;
        } else {
            return AppLockHelper.requestUsageAccess(activity);
        }
    }

    public boolean onLayout2Clicked() {
        if (hasOverlayPermission()) {
            checkBox2.setSelected(true);
            updateConfirmState();
            return false;
        } else {
            // Requests the permission and starts the guide activity on top of it. This path always
            // returns true, so the confirm chain stops here.
            OverlayPermissionChecker.requestPermission(activity);
            PermissionEnableGuideActivity.start(activity);
            return true;
        }
    }

    /**
     * While background start is missing (MIUI), opens MIUI's permission editor (request 101) and
     * returns true; otherwise marks the row and returns false.
     */
    public boolean onLayout3Clicked() {
        // If the editor activity cannot be found, the exception is swallowed and the code falls
        // through to mark the row and return false.
        if (!hasBackgroundStartPermission()) {
            try {
                activity.startActivityForResult(new android.content.Intent("miui.intent.action.APP_PERM_EDITOR")
                        .putExtra("extra_pkgname", activity.getPackageName()), 101);
                return true;
            } catch (android.content.ActivityNotFoundException ignored) {
            }
        }
        checkBox3.setSelected(true);
        updateConfirmState();
        return false;
    }

    public void setDescription(String description, String second) {
        describe.setText(description);
        // A null or empty second line hides describeSub.
        describeSub.setVisibility(TextUtils.isEmpty(second) ? View.GONE : View.VISIBLE);
        describeSub.setText(second);
    }

    public void setIcon(int id) {
        icon.setImageResource(id);
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * Re-reads all three permissions and reports completion if all are granted now.
     */
    public void refreshState() {
        checkBox1.setSelected(hasUsageStatsPermission());
        checkBox2.setSelected(hasOverlayPermission());
        checkBox3.setSelected(hasBackgroundStartPermission());
        this.updateConfirmState();
    }

    @Override
    public void onClick(View v) {
        // LockUtils.canClick gates every click here, including the two dialog buttons.
        if (!LockUtils.canClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.dialog_bottom_button_cancel) {
            // Without a callback, the cancel click does nothing.
            if (callback != null) {
                callback.onCancel();
                return;
            }
        } else if (id == R.id.dialog_bottom_button_confirm) {
            // Rows are tried in the order usage stats, overlay, background start; the callback is
            // held back while they run, so updateConfirmState reports completion once, when none
            // of them opened a page.
            PermissionCallback held = callback;
            callback = null;
            // The || chain stops at the first true. Example: usage stats is granted and overlay is
            // missing. onLayout1Clicked marks row 1 and returns false, onLayout2Clicked opens the
            // request and returns true, and row 3 is not tried.
            boolean opened = onLayout1Clicked() || onLayout2Clicked() || onLayout3Clicked();
            callback = held;
            if (opened)
                return;
            // Reached only when every row returned false, meaning no page was opened; the callback
            // fires only if all three are now selected.
            updateConfirmState();
        } else if (id == R.id.permission_layout_1) {
            onLayout1Clicked();
        } else if (id == R.id.permission_layout_2) {
            onLayout2Clicked();
        } else if (id == R.id.permission_layout_3) {
            onLayout3Clicked();
        }
    }

    /**
     * One callback serves both cancel and all-permissions-granted.
     */
    public interface PermissionCallback {
        void onCancel();
    }
}
