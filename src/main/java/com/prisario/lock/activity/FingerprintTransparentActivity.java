/*
 * Shows a transparent lock screen over a locked app and unlocks it by fingerprint, biometric
 * prompt or password, passing results to LockScreenController. onCreate binds the
 * PasswordOperationView to the locked package and closes at once if no lock is active. onResume
 * schedules fingerprint listening and biometric authentication 200 ms later, under a named task
 * that onDestroy cancels. Password success goes through unlock() and fingerprint success through
 * onFingerprintSuccess; both play the exit animation on contentView, then hide the lock and
 * finish. A FingerprintUnlockEvent on the bus restarts fingerprint listening while the fingerprint
 * area is visible.
 */
package com.prisario.lock.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.lock.module.receiver.AdsReceiver;
import com.prisario.lock.view.PasswordOperationView;

import app.lock.dialog.ToastPopup;

import event.FingerprintUnlockEvent;

import fingerprint.FingerprintManager;
import app.lock.LockManager;
import app.lock.LockScreenController;
import app.lock.SyncSettings;

import util.ActivityStack;
import util.DeviceChecker;

import locker.app.safe.applocker.R;

import task.DelayedTaskScheduler;

import app.applock.AppLockHelper;
import app.applock.PasswordViewHelper;

import org.greenrobot.eventbus.EventBus;

import app.biometric.BiometricHelper;

import fingerprint.FingerprintCallback;

public class FingerprintTransparentActivity extends AppCompatActivity implements FingerprintCallback, PasswordOperationView.OperationCallback {

    private View contentView;
    private PasswordOperationView passwordOperationView;
    private PasswordViewHelper operationHelper;

    /**
     * Closes the screen when LockScreenController reports no active lock, so a launch that arrives
     * after the lock was dismissed leaves nothing on screen.
     */
    private void finishIfNotLocked() {
        if (LockScreenController.getInstance().isLockActive()) return;
        finish();
    }

    /**
     * Delivered on the main thread; listening starts only while the fingerprint area is shown, so
     * the event does nothing when it is hidden. onOperationClick also calls this directly instead
     * of posting to the bus.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(FingerprintUnlockEvent event) {
        if (passwordOperationView.isFingerprintVisible()) {
            FingerprintManager.getInstance().startListening(this);
        }
    }

    @Override
    public void onOperationClick(View v) {
        int id = v.getId();
        if (id == R.id.style_switch) {
            operationHelper.onPasswordReset(passwordOperationView);
        } else if (id == R.id.skin) {
            PasswordViewHelper.showPasswordVerify(this, passwordOperationView);
        } else if (id == R.id.re_lock_settings) {
            operationHelper.showHintPopup(v);
        } else if (id == R.id.fingerprint) {
            // A tap while the sensor is already listening is ignored, so the hint popup and the
            // restart are not repeated.
            if (FingerprintManager.getInstance().isListening()) return;
            ToastPopup tip = new ToastPopup(this);
            tip.setMessage(R.string.fingerprint_unlock_describe);
            tip.showAt(getWindow().getDecorView());
            onEvent(new FingerprintUnlockEvent());
        }
    }

    /**
     * Clears the fail counter, lets the controller finish its unlock only if input was entered,
     * and empties the typed input; hiding and finishing wait for the exit animation to end.
     */
    public void unlock() {
        LockScreenController.getInstance().setFailCount(0);
        if (LockScreenController.getInstance().isInputEntered()) {
            LockScreenController.getInstance().finishUnlock();
        }
        passwordOperationView.clearInput();
        AppLockHelper.playExitAnimation(contentView, this::onUnlockAnimEnd);
    }

    /**
     * End of the unlock() animation: the lock is hidden and the activity finished only after
     * contentView's exit animation has run.
     */
    private void onUnlockAnimEnd(Animator animation) {
        LockScreenController.getInstance().hideLock();
        finish();
    }

    /**
     * Same end step for the fingerprint-success path started in onFingerprintSuccess.
     */
    private void onCloseAnimEnd(Animator animation) {
        LockScreenController.getInstance().hideLock();
        finish();
    }

    public static void start(final Context context) {
        Intent intent = new Intent(context, FingerprintTransparentActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as a receiver or service, start
        // this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
        // On MIUI the receiver is triggered again after a short delay
        if (DeviceChecker.isMiui()) {
            // The repeat launch runs 500 ms later under the name "MiUiStartFingerprint"; onCreate
            // cancels the task by that same name.
            DelayedTaskScheduler.schedule("MiUiStartFingerprint", new Runnable() {
                @Override
                public void run() {
                    AdsReceiver.showFingerprintScreen(context);
                }
            }, 500);
        }
    }

    /**
     * If the user has typed input, the controller resets the password entry; otherwise fingerprint
     * listening restarts. A failed fingerprint state on the view is cleared in either case.
     */
    public void resetFingerprint() {
        if (LockScreenController.getInstance().isInputEntered()) {
            LockScreenController.getInstance().resetPassword();
        } else {
            FingerprintManager.getInstance().startListening(this);
        }
        if (passwordOperationView.isFingerprintFailed()) {
            passwordOperationView.resetFingerprintState();
        }
    }


    @Override
    public void onFingerprintReset() {
        resetFingerprint();
    }


    @Override
    public void onFingerprintSuccess() {
        // A paused sync is switched off before the screen closes on fingerprint success.
        if (SyncSettings.getInstance().getSyncPaused()) {
            SyncSettings.getInstance().disableSync();
        }
        AppLockHelper.playExitAnimation(contentView, this::onCloseAnimEnd);
    }

    @Override
    public void onFingerprintError(String message) {

        // A fingerprint error only zeroes the fail counter; the screen stays open and nothing else
        // changes.
        LockScreenController.getInstance().setFailCount(0);

    }


    @Override
    public void onUnlockSuccess() {
        unlock();
    }

    @Override
    public void onPasswordError(int remaining) {
        // Passes the remaining-attempts count to LockScreenController unchanged.
        LockScreenController.getInstance().onPasswordError(remaining);
    }

    @Override
    public void onBackPressed() {
        // When the device check passes and LockManager's current package equals this fixed string,
        // back is ignored outright.
        if (DeviceChecker.isHuawei() && "com.prisario.alg.recent".equals(LockManager.getInstance().getCurrentPackage())) {
            return;
        }
        // Go to the home screen instead of returning to the locked app
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // super.onBackPressed is never called, so back does not finish this activity; it only
        // brings the launcher to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is already up, so the delayed second launch queued by start() is cancelled.
        DelayedTaskScheduler.cancel("MiUiStartFingerprint");
        ActivityStack.getInstance().init(getApplication());
        // Needed for onEvent(FingerprintUnlockEvent); onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_fingerprint_transparent);
        contentView = findViewById(R.id.content);
        passwordOperationView = findViewById(R.id.password_operation_view);
        operationHelper = new PasswordViewHelper(this);
        operationHelper.setupVerifyView(passwordOperationView, this);
        passwordOperationView.bindPackage(LockScreenController.getInstance().getLockedPackage());

        // Runs after setup, so onDestroy can still use operationHelper and passwordOperationView
        // when the activity finishes at once.
        finishIfNotLocked();

    }

    @Override
    protected void onDestroy() {

        EventBus.getDefault().unregister(this);
        // Stops the sensor so it does not keep listening after the screen is gone.
        FingerprintManager.getInstance().stopListening();

        operationHelper.onPasswordChecked(passwordOperationView);

        // Cancels the pending resume task so its run() does not touch the destroyed view.
        DelayedTaskScheduler.cancel("FingerprintPromptEnable");

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fingerprint listening and the biometric prompt both start from this single delayed task,
        // and it is scheduled again on each resume.
        DelayedTaskScheduler.schedule("FingerprintPromptEnable", new Runnable() {
            @Override
            public void run() {
                if (passwordOperationView.isFingerprintVisible()) {
                    FingerprintManager.getInstance().startListening(FingerprintTransparentActivity.this);
                }

                if (BiometricHelper.getInstance().isEnabled()) {
                    BiometricHelper.getInstance().authenticate(FingerprintTransparentActivity.this, FingerprintTransparentActivity.this);
                }
            }
        }, 200);
    }
}
