/*
 * Splash screen that, after optional privacy consent, waits 1.5 seconds and then sends the user to
 * the lock screen or to initial password setup, finishing itself either way. interceptCreate
 * cancels the boot task. When no privacy dialog is pending and the bypass flag is already set, it
 * enters the app at once with no transition and returns true. initView sets the bypass flag on the
 * first pass and runs the boot-completed tasks. It then either shows the privacy dialog, whose
 * agreement schedules entry, or schedules entry directly.
 */
package com.prisario.lock.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import app.lock.AppLockManager;

import privacy.PrivacyDialogCallback;
import privacy.PrivacyDialogConfig;
import privacy.PrivacyDialogHelper;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.lb.library.AndroidUtil;

import java.util.List;

import locker.app.safe.applocker.R;

import util.AccreditUtils;
import util.DelayExecutor;

import app.applock.AppConfig;
import app.applock.AppLockHelper;
import app.applock.AppLockPreferences;
import app.applock.BootTaskHelper;
import app.applock.DisplayMode;
import app.applock.LockIntentUtils;

import app.state.AppStateManager;

public class WelcomeActivity extends BaseLockActivity {
    /**
     * Fixed once at class load from DisplayMode; the privacy dialog is considered only when the
     * mode equals 2.
     */
    private static final boolean shouldShowPrivacy = DisplayMode.getMode() == 2;

    /**
     * enterApp runs 1500 ms after this call through DelayExecutor, and the runnable keeps a
     * reference to this activity until it fires.
     */
    private void scheduleEnter() {
        DelayExecutor.getInstance()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                enterApp();
                            }
                        }, 1500L);
    }

    /**
     * Routing happens inside the callback given to AppLockManager.prepare, after
     * AppStateManager.refresh.
     */
    private void enterApp() {
        AppLockManager.prepare(
                this,
                new Runnable() {
                    @Override
                    public void run() {
                        AppStateManager.refresh();
                        String password = AppLockPreferences.getInstance().getPassword();
                        String mail = AppLockPreferences.getInstance().getMail();
                        String questAnswer = AppLockPreferences.getInstance().getQuestionAnswer();
                        // Setup counts as done when any one of password, mail or security answer
                        // is non-empty. The init_password flow is chosen only when all three are
                        // empty. Example: an empty password with a saved mail still opens the lock
                        // screen.
                        boolean hasPassword =
                                !(TextUtils.isEmpty(password)
                                        && TextUtils.isEmpty(mail)
                                        && TextUtils.isEmpty(questAnswer));
                        if (hasPassword) {
                            LockIntentUtils.startLockActivity(WelcomeActivity.this, true);
                        } else {
                            ALPasswordActivity.start(WelcomeActivity.this, "init_password");
                        }
                        // The welcome activity is ended after either route has been started.
                        AndroidUtil.end(WelcomeActivity.this);
                    }
                });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Left empty so the base onResume never starts LockActivity over the splash.
     */
    @Override
    public void checkLockScreen() {
        // ignore
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        AccreditUtils.setStatusBarColor(this, 0, true);
        AccreditUtils.setNavigationBarColor(this, 0, true);
        ((AppCompatImageView) findViewById(R.id.welcome_icon)).setImageResource(AppLockHelper.getIconRes());
        // Hides the navigation bar and lets content lay out behind both system bars.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // Because bypassLock is static, this branch runs once per process. It sets the flag so a
        // later interceptCreate enters the app directly, and runs the boot-completed tasks once.
        if (!isBypassLock()) {
            setBypassLock(true);
            BootTaskHelper.onBootCompleted();
        }

        if (shouldShowPrivacy && PrivacyDialogHelper.shouldShow(this)) {
            PrivacyDialogHelper.show(this, (ViewGroup) findViewById(R.id.bottom_view), false, getResources().getColor(R.color.welcome_theme), new PrivacyDialogCallback() {
                @Override
                public PrivacyDialogConfig getConfig() {
                    return new PrivacyDialogConfig().setPrivacyAsset("AppPrivacy.html")
                            .setPrivacyAssetCn("AppPrivacy_cn.html")
                            .setPrivacyUrl(AppConfig.getPrivacyPolicyUrl())
                            .setPrivacyUrlCn(AppConfig.getPrivacyPolicyUrlCn());
                }

                @Override
                public void onRefused() {
                    // Refusing the privacy terms ends the activity without ever entering the app.
                    AndroidUtil.end(WelcomeActivity.this);
                }

                @Override
                public void onAgreed() {
                    scheduleEnter();
                }
            });
        } else {
            scheduleEnter();
        }
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        BootTaskHelper.cancelBootTask();
        // While the privacy dialog still has to be shown, this returns false before the bypass
        // check. A user who has not yet agreed is therefore never routed straight in.
        if (shouldShowPrivacy && PrivacyDialogHelper.shouldShow(this)) {
            return false;
        }
        if (isBypassLock()) {
            enterApp();
            // The direct entry uses no transition animation.
            overridePendingTransition(0, 0);
            return true;
        }
        return super.interceptCreate(savedInstanceState);
    }
}
