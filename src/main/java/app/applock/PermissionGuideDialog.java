/*
 * Shows a permission checklist dialog with three rows: battery-optimization exemption, a
 * permission screen opened by PermissionIntentHelper, and the accessibility service. When a row's
 * check already passes, its handler ticks the checkbox and returns false; otherwise it starts the
 * matching settings flow and returns true. Row 2 counts as granted once tapped, and row 3 whenever
 * the constructor found no check was needed. refreshState lifts lock suppression and turns the
 * fingerprint hot flag off once all three boxes are selected.
 */
package app.applock;

import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.widget.AppCompatImageView;

import app.lock.LockFlowController;
import com.prisario.lock.activity.AccessibilitySettingsGuideActivity;
import com.prisario.lock.activity.PermissionEnableGuideActivity;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.module.service.CustomAccessibilityService;

import util.DeviceChecker;
import locker.app.safe.applocker.R;

public class PermissionGuideDialog extends PermissionDialog {
    private final boolean checkRequired;
    private boolean permissionGrantedByUser = false;


    public PermissionGuideDialog(BaseLockActivity activity, boolean shouldCheckPermissions) {
        super(activity, shouldCheckPermissions);
        // Evaluated once, after super(), while permissionGrantedByUser is still false. Example:
        // checks on, no battery exemption and PermissionIntentHelper requiring a check gives
        // false, so row 3 then counts as granted.
        checkRequired = shouldCheckPermissions
                && (hasUsageStatsPermission() || hasOverlayPermission());
    }

    @Override
    public boolean hasUsageStatsPermission() {
        // Despite its name, this reports the battery-optimization exemption, not usage-stats
        // access.
        return BatteryOptimizationUtils.isAppIgnoringBatteryOptimizations(activity);
    }

    @Override
    public boolean hasOverlayPermission() {
        // Passes when PermissionIntentHelper needs no check, or once the user has tapped row 2,
        // because nothing here reads a result from that settings screen.
        return !PermissionIntentHelper.isCheckRequired() || permissionGrantedByUser;
    }

    @Override
    public boolean hasBackgroundStartPermission() {
        return !checkRequired || CustomAccessibilityService.isEnabled();
    }


    @Override
    protected int getButtonLayout(boolean shouldCheckPermissions) {
        // Without checks, a single-button layout is used; with checks, the layout follows the
        // display mode.
        return shouldCheckPermissions ? PopupDialogs.getButtonLayout() : R.layout.layout_dialog_button_single;
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
        describe.setText(R.string.give_permissions_to_ensure_work_properly);
        icon1.setImageResource(DisplayMode.getMode() != 2 ? R.drawable.ic_risk_protected_apps : R.drawable.ic_risk_protected_apps_2);
        title1.setText(PermissionStringIds.getProtectedApps());
        describe1.setText(PermissionStringIds.getProtectedAppsDescribe());
        icon2.setImageResource(R.drawable.ic_risk_auto_start);
        title2.setText(PermissionStringIds.getAutoStart());
        describe2.setText(PermissionStringIds.getAutoStartDescribe());
        icon3.setImageResource(DisplayMode.getMode() != 2 ? R.drawable.ic_risk_battery_saver : R.drawable.ic_risk_battery_saver_2);
        title3.setText(PermissionStringIds.getBatterySaver());
        describe3.setText(activity.getResources().getString(PermissionStringIds.getDialogAppPermissionDescribe(), activity.getResources().getString(R.string.app_locker_name)));
    }

    @Override
    public boolean onLayout1Clicked() {
        if (hasUsageStatsPermission()) {
            checkBox1.setSelected(true);
            updateConfirmState();
            return false;
        }
        // 102 is the request code for the exemption request; the method returns true after
        // starting it.
        BatteryOptimizationUtils.requestIgnoreBatteryOptimization(activity, 102);
        return true;
    }

    @Override
    public boolean onLayout2Clicked() {
        if (hasOverlayPermission()) {
            checkBox2.setSelected(true);
            updateConfirmState();
            return false;
        } else {
            // The flag and checkbox are set before leaving, so on return the row reads as granted
            // whatever the user did in settings.
            permissionGrantedByUser = true;
            checkBox2.setSelected(true);
            PermissionIntentHelper.openPermissionSettings(activity);
            return true;
        }
    }

    @Override
    public boolean onLayout3Clicked() {
        if (hasBackgroundStartPermission()) {
            checkBox3.setSelected(true);
            updateConfirmState();
            return false;
        }

        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            this.activity.startActivityForResult(intent, 101);
            // MIUI, Huawei and Oppo devices get AccessibilitySettingsGuideActivity and all others
            // get PermissionEnableGuideActivity; either is started after the settings screen
            // opened with request code 101.
            if (!DeviceChecker.isMiui() && !DeviceChecker.isHuawei() && !DeviceChecker.isOppo()) {
                PermissionEnableGuideActivity.showGuide(this.activity);
            } else {
                AccessibilitySettingsGuideActivity.showGuide(this.activity);
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void refreshState() {
        super.refreshState();
        if (this.checkBox1.isSelected() && this.checkBox2.isSelected() && this.checkBox3.isSelected()) {
            LockFlowController.setLockSuppressed(false);
            AppLockPreferences.getInstance().setFingerprintHotEnabled(false);
        }
    }

}
