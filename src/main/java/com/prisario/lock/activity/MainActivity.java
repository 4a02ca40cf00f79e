/*
 * Hosts MainFragment and coordinates lock state around permission screens, dialogs and activity
 * launches. Every return from a permission or settings screen clears the screen-off state and
 * resets the guard of the dialog fragment that started it. LockFlowController is created in
 * initContent and then used by onActivityResult, onConfigurationChanged and onResume, so those
 * calls assume initContent has run. The startActivityForResult override marks gallery launches so
 * LockFlowController and ExternalLaunchTracker can treat the return differently.
 */
package com.prisario.lock.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;

import applock.ActivityResumeHook;
import app.applock.AllFilesAccessAccreditor;
import app.applock.AppVariantDetector;
import app.applock.BootTaskHelper;
import app.applock.NotificationHelper;
import app.applock.PermissionIntentHelper;
import app.applock.VipManager;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.module.service.LockService;

import consent.ConsentManager;

import app.lock.dialog.CancelableLockDialog;
import app.lock.dialog.PermissionFragment;

import event.LockChangedEvent;

import thread.ThreadPool;

import app.applist.ui.MainFragment;

import image.ImageOpener;

import intercept.ActivityInterceptors;

import java.util.List;

import launch.ExternalLaunchTracker;

import app.lock.AppLockManager;
import app.lock.LockFlowController;
import app.lock.LockManager;
import app.lock.LockSettingsManager;

import locker.app.safe.applocker.R;

import data.ImageManager;

import app.state.AppStateManager;

import theme.ThemeInitializer;

import util.ClassUtils;
import util.CollectionUtils;
import util.DelayExecutor;

public class MainActivity extends BaseLockActivity implements View.OnClickListener {
    /**
     * Executed on the thread pool from initContent, so opening the latest image path happens off
     * the main thread.
     */
    private final Runnable startupTask = this::showStartupNotice;
    /**
     * Null until initContent creates it. Only the permission launcher callback checks for null,
     * because it is registered before creation.
     */
    private LockFlowController flowController;

    private void showStartupNotice() {
        ImageOpener.openImage(this, ImageManager.getInstance().getLatestImagePath(), null);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LockManager.getInstance().setScreenOff(false);
        if (requestCode == 40304) {
            Fragment fragment = this.getMainFragment();
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).onPendingChanged();
            }
            return;
        }
        if (requestCode == 31012) {
            LockService.restart();
            if (LockManager.getInstance().isLockEnabled()) {
                NotificationHelper.cancelEnableNotification(this);
            } else {
                NotificationHelper.showEnableNotification(this);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public boolean shouldCheckPermission() {
        return true;
    }

    @Override
    public void onClick(View view) {
    }

    public Fragment getMainFragment() {
        // Uses the same tag as the replace in initContent. It returns null until that transaction
        // has been executed.
        return getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
    }

    public void showStartupDialogs() {
        // Non-VIP users see the cancelable dialog. Its callback suppresses the lock before showing
        // the permission fragment, whose dismissal refreshes the main list and opens the VIP page.
        if (VipManager.isVip()) return;
        CancelableLockDialog.show(this, dialog -> {
            if (!VipManager.isVip()) return;
            LockFlowController.setLockSuppressed(true);
            PermissionFragment.show(this, tipDismiss -> {
                Fragment mainFragment = MainActivity.this.getMainFragment();
                if (mainFragment instanceof MainFragment) {
                    ((MainFragment) mainFragment).onRefreshClicked();
                }
                VipManager.openVipPage(this);
            }, false);
        }, true);
    }

    @Override
    public boolean isStartupReady() {
        // Only build variants 0 and 1 can be ready. Any other value returns false without
        // consulting the app state.
        int mode = AppVariantDetector.getBuildVariant(this);
        if (mode != 0 && mode != 1) return false;
        return AppStateManager.isStateReady();
    }

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        // Theme setup runs before the base pre-create so the base class sees it.
        ThemeInitializer.init();
        super.onPreCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onBackPressed() {
        // finish is passed only as a callback and runs after the user confirms.
        AppLockManager.confirmExit(this, this::finish);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flow controller sees every result before the code-specific branches below.
        flowController.onActivityResult(requestCode, resultCode, data);
        // Each branch clears the screen-off state. Codes 100 and 4001 reset the lock dialog's
        // guard. Codes 101, 102 and 4000 reset the permission fragment's guard. Code 31012
        // restarts the service. Unlike onPermissionsGranted, it touches the notification only when
        // VIP notifications are enabled.
        if (requestCode == 100 || requestCode == 4001) {
            LockManager.getInstance().setScreenOff(false);
            Fragment fragment = CancelableLockDialog.findFragment(this);
            if (fragment instanceof CancelableLockDialog) {
                ((CancelableLockDialog) fragment).resetGuard();
            }
        } else if (requestCode == 101 || requestCode == 102 || requestCode == 4000) {
            LockManager.getInstance().setScreenOff(false);
            Fragment fragment = PermissionFragment.findFragment(this);
            if (fragment instanceof PermissionFragment) {
                ((PermissionFragment) fragment).resetGuard();
            }
        } else if (requestCode == 31012) {
            LockManager.getInstance().setScreenOff(false);
            LockService.restart();
            if (VipManager.isNotificationEnabled()) {
                if (LockManager.getInstance().isLockEnabled()) {
                    NotificationHelper.cancelEnableNotification(this);
                } else {
                    NotificationHelper.showEnableNotification(this);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.flowController.onConfigurationChanged(newConfig);
    }

    @Override
    protected void initContent(View contentView, Bundle savedInstanceState) {
        super.initContent(contentView, savedInstanceState);
        ActivityInterceptors.getInstance().addStartHook(new AllFilesAccessAccreditor());
        ActivityInterceptors.getInstance().addResumeHook(new ActivityResumeHook());
        ConsentManager.getInstance().init(this, savedInstanceState);
        // Launcher results follow the same pattern as onActivityResult: clear the screen-off
        // state, then reset the permission fragment's guard. Overlays are refreshed only once
        // flowController exists.
        PermissionIntentHelper.registerLauncher(this, new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                LockManager.getInstance().setScreenOff(false);
                Fragment fragment = PermissionFragment.findFragment(MainActivity.this);
                if (fragment instanceof PermissionFragment) {
                    ((PermissionFragment) fragment).resetGuard();
                }
                if (flowController != null) {
                    flowController.refreshOverlays();
                }
            }
        });

        // Only on a fresh start does the show_lock extra, which defaults to true, set the
        // screen-off state. A restore after recreation leaves it unchanged.
        if (savedInstanceState == null) {
            Intent startIntent = this.getIntent();
            LockManager.getInstance().setScreenOff(startIntent.getBooleanExtra("show_lock", true));
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MainFragment(), MainFragment.class.getSimpleName()).commit();
        ThreadPool.getInstance().execute(this.startupTask);

        this.flowController = new LockFlowController(this);
        // The enable notification is always shown first. It is then cancelled if the launching
        // intent asks for lock to be turned on.
        NotificationHelper.showEnableNotification(this);
        if (this.getIntent().getBooleanExtra("show_intercept_notification", false)) {
            NotificationActivity.start(this);
        }
        if (this.getIntent().getBooleanExtra("show_app_locker_enable_notification", false)) {
            LockManager.getInstance().setLockEnabled(true);
            NotificationHelper.cancelEnableNotification(this);
        }
        BootTaskHelper.startLockService();
    }

    @Override
    protected void onDestroy() {
        // Paired with registerLauncher in initContent.
        PermissionIntentHelper.unregisterLauncher();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.getBooleanExtra("show_intercept_notification", false)) {
                NotificationActivity.start(this);
            }
            if (intent.getBooleanExtra("show_app_locker_enable_notification", false)) {
                LockManager.getInstance().setLockEnabled(true);
                NotificationHelper.cancelEnableNotification(this);
            }
            // On each non-null new intent, the lock screen check is deferred by 200 ms.
            DelayExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.checkLockScreen();
                }
            }, 200L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.flowController.runLockChecks();
        ExternalLaunchTracker.onActivityResume(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // After the launch, a target that is a BaseGalleryActivity class sets the skip-next-check
        // and external-launch flags. The exception is a class name containing the LockActivity
        // simple name, which returns before either flag is set.
        ComponentName comp = intent.getComponent();
        if (comp != null && ClassUtils.isClassNameOf(comp.getClassName(), BaseGalleryActivity.class)) {
            if (comp.getClassName().contains(LockActivity.class.getSimpleName())) return;
            LockFlowController.setSkipNextCheck(true);
            ExternalLaunchTracker.setExternalLaunch(true);
        }
    }
}
