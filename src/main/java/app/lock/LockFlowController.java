/*
 * Decides, when the main activity runs its lock flow, which single dialog to show: the app-lock
 * screen, a permission prompt, a secret-question prompt, an intruder-camera tip or a new-access
 * notice. The instance flag canShowLock works as a one-shot token. Whichever step takes it shows
 * its dialog and reports the flow finished to AppLockManager from that dialog's dismiss listener;
 * if no step takes it, dismissLock reports finished at once. The constructor starts the chain
 * enforceLock, evaluateLock, checkOpenCount, runLockChecks. The static flags are shared by every
 * instance and outlive the activity.
 */
package app.lock;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.prisario.lock.activity.MainActivity;
import com.prisario.lock.module.service.CustomAccessibilityService;

import app.applock.AppLockHelper;
import app.applock.AppLockPreferences;
import app.applock.BatteryOptimizationUtils;
import app.applock.PermissionIntentHelper;
import app.applock.PopupDialogs;
import app.applock.VipManager;
import app.lock.dialog.BaseLockDialog;
import app.lock.dialog.CancelableLockDialog;
import app.lock.dialog.IntruderCameraDialog;
import app.lock.dialog.NewAccessDialog;
import app.lock.dialog.PermissionDialog;
import app.lock.dialog.PermissionFragment;

import util.DelayExecutor;

import app.ui.DialogFactory;

/**
 * Orchestrates lock dialogs and their interactions for the main activity.
 *
 */
public class LockFlowController {
    private final MainActivity activity;
    /**
     * True until a step claims the flow for its own dialog; dismissLock also clears it after
     * reporting the flow finished, so it reports only once.
     */
    private boolean canShowLock;
    /**
     * One-shot: when set, the next enforceLock clears it and returns without any check or dialog.
     */
    private static boolean skipNextCheck;
    /**
     * Static, so only the first evaluateLock in the process sees it true; it lets a VIP user who
     * lacks permissions get the prompt once even when the fingerprint preference is off.
     */
    private static boolean firstRun = true;
    /**
     * While set, enforceLock skips the lock screen and evaluateLock shows the permission prompt in
     * its non-hideable form.
     */
    private static boolean lockSuppressed;
    /**
     * Set only when the lock is shown as a plain dialog rather than a popup-style fragment; it
     * stays non-null after dismissal.
     */
    private BaseLockDialog primaryOverlay;
    /**
     * Set only by evaluateLock's non-popup branches.
     */
    private PermissionDialog secondaryOverlay;

    public LockFlowController(MainActivity activity) {
        this.activity = activity;
        canShowLock = true;
        enforceLock();
    }

    public static void setLockSuppressed(boolean suppressed) {
        lockSuppressed = suppressed;
    }

    public static void setSkipNextCheck(boolean skip) {
        skipNextCheck = skip;
    }

    /**
     * Counts eligible VIP passes in preferences, and only while the token is free. Starting from
     * 0, the first pass stores 1; the second stores 2 and takes the token for the secret-question
     * dialog; later passes (3, 4, ...) show nothing. runLockChecks follows every time, and a taken
     * token there means no further dialog.
     */
    private void checkOpenCount() {
        if (canShowLock && VipManager.isVip()) {
            int count = AppLockPreferences.getInstance().getInt(
                    "open_app_locker_count", 0) + 1;
            AppLockPreferences.getInstance().putInt(
                    "open_app_locker_count", count);
            if (count == 2) {
                canShowLock = false;
                PopupDialogs.showSecretQuestionDialog(activity, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AppLockManager.onLockFlowFinished(activity);
                    }
                });
            }
        }
        runLockChecks();
    }

    /**
     * Acts only when unseen new accesses are recorded. With the token free it shows the notice,
     * unless one is already attached, and clears the count on dismiss. With the token taken it
     * clears the count at once, so the notice is dropped rather than deferred.
     */
    private void showNewAccessNotice() {
        if (AppLockPreferences.getInstance()
                .getAnonymousAccessNewCount() != 0) {
            if (canShowLock) {
                if (NewAccessDialog.findFragment(activity) != null) return;
                canShowLock = false;
                NewAccessDialog.show(activity, new DialogInterface
                        .OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AppLockManager.onLockFlowFinished(activity);
                        AppLockPreferences.getInstance()
                                .setAnonymousAccessNewCount(0);
                    }
                });
            } else {
                AppLockPreferences.getInstance()
                        .setAnonymousAccessNewCount(0);
            }
        }
    }

    /**
     * Shows the intruder-camera tip for the stored package once, because the enabled flag is
     * turned off before showing. If the token is already taken, only the stored package is
     * blanked; a later call with the flag still on then returns early at the empty-package check.
     */
    private void showIntruderCameraTip() {
        if (AppLockPreferences.getInstance()
                .isIntruderCameraTipEnabled()) {
            if (canShowLock) {
                String pkg = AppLockPreferences.getInstance()
                        .getIntruderCameraTipPackage();
                if (TextUtils.isEmpty(pkg)) return;
                AppLockPreferences.getInstance()
                        .setIntruderCameraTipEnabled(false);
                canShowLock = false;
                IntruderCameraDialog.show(activity,
                        AppLockHelper.getAppInfo(activity, pkg),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AppLockManager.onLockFlowFinished(activity);
                            }
                        });
            } else {
                AppLockPreferences.getInstance()
                        .setIntruderCameraTipPackage("");
            }
        }
    }

    /**
     * Routes returns from other screens. The first pair of request codes refreshes the lock dialog
     * and resets the lock fragment's guard. The second pair does the same for the permission
     * dialog or fragment. Any other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4001 || requestCode == 100) {
            if (primaryOverlay != null && primaryOverlay.isShowing()) {
                primaryOverlay.onResume();
            }
            Fragment fragment = CancelableLockDialog.findFragment(activity);
            if (fragment instanceof CancelableLockDialog) {
                ((CancelableLockDialog) fragment).resetGuard();
            }
        } else if (requestCode == 102 || requestCode == 101) {
            if (secondaryOverlay != null && secondaryOverlay.isShowing()) {
                secondaryOverlay.onResume();
            }
            Fragment fragment = PermissionFragment.findFragment(activity);
            if (fragment instanceof PermissionFragment) ((PermissionFragment) fragment).resetGuard();
        }
    }

    /**
     * Same permission-side refresh as onActivityResult, without needing a result.
     */
    public void refreshOverlays() {
        if (secondaryOverlay != null && secondaryOverlay.isShowing()) {
            secondaryOverlay.onResume();
        }
        Fragment fragment = PermissionFragment.findFragment(activity);
        if (fragment instanceof PermissionFragment) ((PermissionFragment) fragment).resetGuard();
    }

    /**
     * Re-fits any overlay created so far, whether or not it is still showing.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (primaryOverlay != null) {
            primaryOverlay.adjustWidth();
        }
        if (secondaryOverlay != null) {
            secondaryOverlay.adjustWidth();
        }
    }

    /**
     * Does nothing while LockManager reports the screen locked, so dismissLock is not reached and
     * nothing reports the flow finished here. The order matters: the intruder tip gets the token
     * before the new-access notice, and dismissLock reports finished only if neither took it.
     */
    public void runLockChecks() {
        if (LockManager.getInstance().isScreenLocked()) return;
        showIntruderCameraTip();
        showNewAccessNotice();
        dismissLock();
    }

    /**
     * Shows the lock screen only when the user is not VIP, at least one app is locked, the lock is
     * not suppressed and the fingerprint preference is off. For example, a non-VIP with 3 locked
     * apps sees it, while any VIP goes on to evaluateLock. Showing the lock ends the chain here,
     * and its dismissal reports the flow finished.
     */
    public void enforceLock() {
        if (skipNextCheck) {
            setSkipNextCheck(false);
            return;
        }
        if (VipManager.isVip()
                || LockManager.getInstance().getLockedCount() == 0
                || lockSuppressed
                || AppLockPreferences.getInstance().isFingerprintHotEnabled()) {
            evaluateLock();
            return;
        }
        canShowLock = false;
        // Popup style uses a fragment that findFragment locates later; otherwise the dialog is
        // kept in primaryOverlay for result and configuration handling.
        if (DialogFactory.isPopupStyle) {
            CancelableLockDialog.show(activity, new DialogInterface
                    .OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppLockManager.onLockFlowFinished(activity);
                }
            }, true);
        } else {
            primaryOverlay = new BaseLockDialog(activity);
            primaryOverlay.setOnDismissListener(new DialogInterface
                    .OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppLockManager.onLockFlowFinished(activity);
                }
            });
            primaryOverlay.show();
        }
    }

    public void dismissLock() {
        if (canShowLock) {
            canShowLock = false;
            AppLockManager.onLockFlowFinished(activity);
        }
    }

    /**
     * A VIP with the token free and any permission missing gets the permission prompt after 500
     * ms; otherwise the chain continues to checkOpenCount. permsOk needs all three: no pending
     * permission check, battery optimisation ignored and the accessibility service enabled. For
     * example, battery ignored with accessibility off gives false.
     */
    public void evaluateLock() {
        boolean needPerms = PermissionIntentHelper.isCheckRequired();
        boolean batteryIgnored = BatteryOptimizationUtils
                .isAppIgnoringBatteryOptimizations(activity);
        boolean a11yMissing = !CustomAccessibilityService
                .isEnabled();
        // All required permissions are granted
        boolean permsOk = !needPerms && batteryIgnored && !a11yMissing;
        if (canShowLock && VipManager.isVip() && !permsOk) {
            if (lockSuppressed) {
                canShowLock = false;
                // The token is taken now, before the delay, so nothing else claims the flow during
                // the 500 ms wait.
                DelayExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DialogFactory.isPopupStyle) {
                            PermissionFragment.show(activity, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    AppLockManager.onLockFlowFinished(activity);
                                }
                            }, false);
                        } else {
                            // This variant reports isHideable false, and the popup branch passes
                            // false to show; the branch below uses a plain PermissionDialog and
                            // passes true.
                            secondaryOverlay = new PermissionDialog(activity) {
                                @Override
                                public boolean isHideable() {
                                    return false;
                                }
                            };
                            secondaryOverlay.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    AppLockManager.onLockFlowFinished(activity);
                                }
                            });
                            secondaryOverlay.show();
                        }
                    }
                }, 500L);
            } else if (firstRun || AppLockPreferences.getInstance().isFingerprintHotEnabled()) {
                canShowLock = false;
                DelayExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DialogFactory.isPopupStyle) {
                            PermissionFragment.show(activity, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    AppLockManager.onLockFlowFinished(activity);
                                }
                            }, true);
                        } else {
                            secondaryOverlay = new PermissionDialog(activity);
                            secondaryOverlay.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    AppLockManager.onLockFlowFinished(activity);
                                }
                            });
                            secondaryOverlay.show();
                        }
                    }
                }, 500L);
            } else {
                checkOpenCount();
            }
        } else {
            checkOpenCount();
        }
        // Cleared after every evaluation, whichever branch ran, so a later activity instance in
        // the same process no longer qualifies through firstRun.
        firstRun = false;
    }
}
