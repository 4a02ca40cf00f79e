/*
 * Hosts the settings screen as a SettingsFragment placed in the container under its simple class
 * name, which getSettingsFragment uses to find it again. The fragment's scroll position is saved
 * under "ScrollTo" on state save and passed back as a fragment argument when the activity is
 * rebuilt. Returns from other screens, through request codes or the launcher callback, clear
 * LockManager's screen-off flag, and some of them refresh the fragment. For request code 31012, a
 * grant restarts the lock service and updates the enable notification, and a denial shows a dialog
 * that leads to notification settings.
 */
package com.prisario.lock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;

import app.applist.ui.SettingsFragment;
import app.applock.NotificationHelper;
import app.applock.PermissionIntentHelper;
import app.applock.VipManager;
import uikit.DialogUtils;
import app.lock.LockManager;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.module.service.LockService;
import com.prisario.lock.view.ALCustomToolbarLayout;
import com.lb.library.permission.SettingsDialog;

import java.util.List;

import dialogconfig.DefaultDialogOptions;
import dialogconfig.DialogConfig;

import util.Logger;

import app.ui.DialogFactory;

import customdialog.CustomDialog;

import locker.app.safe.applocker.R;

public class SettingActivity extends BaseLockActivity {

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // On grant, the notification is shown or cancelled from the lock state alone, without the
        // isNotificationEnabled check used in onActivityResult.
        if (requestCode == 31012) {
            LockService.restart();
            if (LockManager.getInstance().isLockEnabled()) {
                NotificationHelper.cancelEnableNotification(this);
            } else {
                NotificationHelper.showEnableNotification(SettingActivity.this);
            }
        }
    }

    /**
     * Looks the fragment up by the tag used in initViews and returns null if none is attached;
     * callers guard with instanceof, which also rejects null.
     */
    public Fragment getSettingsFragment() {
        return getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getSimpleName());
    }

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(R.color.main_style);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial for 31012 shows a prompt instead of the base handling. The styled options apply
        // only when DialogFactory.isPopupStyle is set, and the positive button opens notification settings.
        if (requestCode == 31012) {
            Logger.log("DevTrace", "通知权限被拒弹出提示框");
            DialogConfig customOption = DialogFactory.isPopupStyle ? new DefaultDialogOptions(this).setTheme(DialogFactory.getStyle()).setFullWidth(true).setDimBehind(true) : new DefaultDialogOptions(this);
            CustomDialog.Builder builder = DialogUtils.createBuilder(this, customOption);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VipManager.openNotificationSettings(SettingActivity.this);
                }
            };
            SettingsDialog permissionRequest = new SettingsDialog.Builder(this).setDialog(builder).setRequestCode(requestCode).build();
            builder.secondaryText = getString(R.string.notification_permission_ask_again);
            DialogFactory.show(this, builder, customOption, R.drawable.ic_dialog_permission_notification);
            permissionRequest.show();
            return;
        }
        super.onPermissionsDenied(requestCode, perms);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 30607 only clears the screen-off flag.
        if (requestCode == 30607) {
            LockManager.getInstance().setScreenOff(false);
        } else if (requestCode == 31012) {
            LockManager.getInstance().setScreenOff(false);
            LockService.restart();
            // As in the search screen, the notification is updated only when notifications are enabled.
            if (VipManager.isNotificationEnabled()) {
                if (LockManager.getInstance().isLockEnabled()) {
                    NotificationHelper.cancelEnableNotification(this);
                } else {
                    NotificationHelper.showEnableNotification(this);
                }
            }
        } else if (requestCode == 102 || requestCode == 101) {
            // Codes 102 and 101 refresh the fragment's lock section and special-permission state
            // so they show what changed on the other screen.
            LockManager.getInstance().setScreenOff(false);
            Fragment fragment = getSettingsFragment();
            if (fragment instanceof SettingsFragment) {
                SettingsFragment settingsFragment = (SettingsFragment) fragment;
                settingsFragment.refreshLockFragment();
                settingsFragment.refreshSpecialPermission();
            }
        }
    }

    @Override
    protected void onDestroy() {
        PermissionIntentHelper.unregisterLauncher();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The scroll position is written before super, under the same "ScrollTo" key that
        // initViews reads back.
        Fragment fragment = getSettingsFragment();
        if (fragment instanceof SettingsFragment) {
            outState.putInt("ScrollTo", ((SettingsFragment) fragment).getScrollPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        super.initViews(root, savedInstanceState);
        // Mirrors the 101/102 branch of onActivityResult for screens opened through
        // PermissionIntentHelper.
        PermissionIntentHelper.registerLauncher(this, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                LockManager.getInstance().setScreenOff(false);
                Fragment fragment = getSettingsFragment();
                if (fragment instanceof SettingsFragment) {
                    SettingsFragment settingsFragment = (SettingsFragment) fragment;
                    settingsFragment.refreshLockFragment();
                    settingsFragment.refreshSpecialPermission();
                }
            }
        });
        ALCustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, R.string.settings);
        // A new fragment replaces the container on every initViews run, including after
        // recreation. A saved position, say 5, becomes a "ScrollTo" argument of 5; -1 means none
        // was saved, and then no arguments are set.
        Fragment fragment = new SettingsFragment();
        if (savedInstanceState != null) {
            int scrollTo = savedInstanceState.getInt("ScrollTo", -1);
            if (scrollTo != -1) {
                Bundle arguments = new Bundle();
                arguments.putInt("ScrollTo", scrollTo);
                fragment.setArguments(arguments);
            }
        }
        // The tag must match the lookup in getSettingsFragment, or the refresh paths and the
        // scroll save find nothing.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, SettingsFragment.class.getSimpleName()).commit();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }
}
