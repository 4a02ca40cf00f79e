/*
 * Shows the full-screen password screen that guards this app itself and closes it only after a
 * correct password, fingerprint or biometric match. Each successful route plays the same exit
 * animation and then ends in finishWithUnlock. Fingerprint listening starts on resume and on
 * FingerprintUnlockEvent. It stops on typing, pause and destroy. Failed attempts feed a shared
 * fail counter that can trigger an intruder photo, a stored camera tip, an alert and vibration.
 * The relockOnDestroy flag decides whether closing the screen any other way puts the lock state
 * back on.
 */
package com.prisario.lock.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.biometric.BiometricHelper;

import app.applock.AppConfig;
import app.applock.AppLockHelper;
import app.applock.AppLockPreferences;
import app.applock.LockThemeManager;
import app.applock.PopupDialogs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.PasswordOperationView;

import app.lock.dialog.ToastPopup;

import event.FingerprintUnlockEvent;
import event.ThemeModeEvent;

import fingerprint.FingerprintCallback;
import fingerprint.FingerprintManager;

import password.OnForgetPasswordListener;
import password.OnInputPasswordListener;

import manager.AlertInIncorrectManager;
import app.lock.LockManager;
import app.lock.LockScreenController;
import app.lock.PhotoCapture;
import app.lock.VibratorHelper;

import locker.app.safe.applocker.R;

import permission.PermissionHelper;

import util.Logger;

public class LockActivity extends BaseLockActivity implements FingerprintCallback {
    private View contentView;
    private PasswordOperationView passwordView;

    /**
     * Computed once in initContent from the camera permission and the stored preference, so later
     * changes are not seen until the activity is recreated.
     */
    private boolean cameraEnabled;
    private PhotoCapture intruderCamera;
    /**
     * Snapshot taken from the password view right after bindPackage; every startListening call in
     * this class is gated on it.
     */
    private boolean fingerprintEnabled = false;
    /**
     * Stays true unless finishWithUnlock runs, so destruction by any other path sets the
     * screen-off state in onDestroy.
     */
    private boolean relockOnDestroy = true;
    /**
     * Set in onPause so that onResume knows to reset the view to the verify operation after the
     * screen was left.
     */
    private boolean pausedOnce = false;

    private final ActivityResultLauncher<Intent> passwordResultLauncher;

    /**
     * Registering in the constructor satisfies the Activity Result API rule that launchers be
     * registered before the activity reaches STARTED.
     */
    public LockActivity() {
        passwordResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onForgetPasswordResult
        );
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LockActivity.class));
    }

    @Override
    protected boolean isSecureScreen() {
        return true;
    }

    /**
     * The animator argument is ignored. The screen-off state is cleared and relockOnDestroy is
     * dropped before finish(), so the following onDestroy does not relock.
     */
    private void finishWithUnlock(Animator animator) {
        LockManager.getInstance().setScreenOff(false);
        this.relockOnDestroy = false;
        this.finish();
    }

    /**
     * Runs whatever the result code is. It reloads the password view and shows the skin control
     * again.
     */
    private void onForgetPasswordResult(ActivityResult result) {
        this.passwordView.refresh();
        this.passwordView.setSkinVisibility(View.VISIBLE);
    }

    /**
     * The early return means a tap while already listening shows no second toast. Otherwise the
     * tip is anchored to the decor view and the same handler as FingerprintUnlockEvent is called,
     * which starts listening only when fingerprintEnabled is true.
     */
    private void showFingerprintUnlock() {
        if (FingerprintManager.getInstance().isListening()) return;
        ToastPopup tip = new ToastPopup(this);
        tip.setMessage(R.string.fingerprint_unlock_describe);
        tip.showAt(this.getWindow().getDecorView());
        this.onEvent(new FingerprintUnlockEvent());
    }

    @Override
    protected void initContent(View contentView, Bundle savedInstanceState) {
        super.initContent(contentView, savedInstanceState);
        this.cameraEnabled = PermissionHelper.hasCameraPermission(this)
                && AppLockPreferences.getInstance().getBoolean("save_anonymous_status", false);

        this.contentView = findViewById(R.id.content);
        this.passwordView = findViewById(R.id.password_operation_view);

        this.passwordView.setNeedStyle(true);
        this.passwordView.setShowFingerprint(true);
        this.passwordView.setOperation("verify_password");
        // Any typing or reset stops the fingerprint listener, so typed entry and fingerprint do
        // not run at the same time. onFingerprintUnlock or a new resume restarts it.
        this.passwordView.setOnInputPasswordListener(new OnInputPasswordListener() {
            @Override
            public void onInputChanged(int length) {
                FingerprintManager.getInstance().stopListening();
            }

            @Override
            public void onInputReset() {
                FingerprintManager.getInstance().stopListening();
            }

            @Override
            public void onInputComplete(String password) {
            }

            @Override
            public void onInputDeleted(int length) {
            }
        });
        this.passwordView.setOperationCallback(new PasswordOperationView.OperationCallback() {
            @Override
            public void onPasswordChanged(String oldPassword, String newPassword) {
            }

            @Override
            public void onPasswordAccepted(int newType, String newPassword) {
                // Clears the shared fail counter so the next failures count from zero.
                LockScreenController.getInstance().setFailCount(0);
            }

            @Override
            public void onPasswordError(int failCount) {
                if (cameraEnabled) {
                    if (failCount >= LockScreenController.getInstance().getCaptureErrorCount() && intruderCamera != null) {
                        intruderCamera.takePhoto("locker.app.safe.applocker");
                    }
                } else if (failCount >= passwordView.getMaxErrorCount()) {
                    AppLockPreferences.getInstance().setIntruderCameraTipPackage("locker.app.safe.applocker");
                    AppLockPreferences.getInstance().setIntruderCameraTipTime(System.currentTimeMillis());
                }
                if (failCount >= AlertInIncorrectManager.getInstance().getLimit()) {
                    AlertInIncorrectManager.getInstance().start();
                    if (AppLockPreferences.getInstance().isVibrateOnWarningEnabled()) {
                        VibratorHelper.getInstance().vibrate(1000L);
                    }
                }
            }

            @Override
            public void onOperationClick(View view) {
                int id = view.getId();
                if (id == R.id.style_switch) {
                    // Switching style can change the tone, so the system bar flags are recomputed
                    // right after.
                    passwordView.switchStyle();
                    updateSystemUiStyle();
                } else if (id == R.id.re_lock_settings) {
                    PopupDialogs.showRelockPicker(LockActivity.this, view);
                } else if (id == R.id.fingerprint) {
                    showFingerprintUnlock();
                } else if (id == R.id.skin) {
                    AppConfig.openThemeSettings(LockActivity.this, true, passwordView.getPasswordType());
                }
            }

            // Does nothing. The activity closes only through onUnlockSuccess or unlock.
            @Override
            public void finish() {
            }

            @Override
            public void onUnlockSuccess() {
                AppLockHelper.playExitAnimation(contentView, LockActivity.this::finishWithUnlock);
            }

            @Override
            public void onInputCleared() {
            }
        });

        this.passwordView.setOnForgetPasswordListener(new OnForgetPasswordListener() {
            @Override
            public void onForgetPassword() {
                // The forget-password flow runs in ALPasswordActivity. Its result returns to
                // onForgetPasswordResult through the launcher registered in the constructor.
                Intent forgetIntent = new Intent(LockActivity.this, ALPasswordActivity.class);
                forgetIntent.putExtra("key_operation", "forget_password");
                passwordResultLauncher.launch(forgetIntent);
            }

            @Override
            public void onFingerprintClick() {
                showFingerprintUnlock();
            }
        });

        this.passwordView.getToolbarImageLayout().setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the title's layout space.
        this.passwordView.getToolbarTitle().setVisibility(View.INVISIBLE);
        this.passwordView.setSkinVisibility(View.VISIBLE);

        // fingerprintEnabled is sampled once here, after binding to this app's own package; later
        // checks use this value.
        this.passwordView.bindPackage(this.getPackageName());
        this.fingerprintEnabled = this.passwordView.isFingerprintVisible();

        SurfaceView surfaceView = findViewById(R.id.password_camera);
        // The surface is shown and handed to PhotoCapture only when the camera is used. Otherwise
        // intruderCamera stays null, which onPasswordError and onDestroy check.
        if (this.cameraEnabled) {
            surfaceView.setVisibility(View.VISIBLE);
            this.intruderCamera = new PhotoCapture(this, surfaceView);
        } else {
            surfaceView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    /**
     * A light tone adds LIGHT_STATUS_BAR for dark status icons. The other branch uses
     * LAYOUT_STABLE instead. Both hide navigation with sticky immersive mode.
     */
    private void updateSystemUiStyle() {
        if (LockThemeManager.getStyleForPasswordModel(this.passwordView.getPasswordType()).getTone().equals("light")) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public boolean isStartupReady() {
        return true;
    }

    /**
     * Left empty because this activity is itself the lock screen.
     */
    @Override
    public void checkLockScreen() {
    }

    @Override
    public void onFingerprintSuccess() {
        this.unlock();
    }

    /**
     * A first cancel with typed input only clears it. A cancel with no input stops the fingerprint
     * listener.
     */
    public void onFingerprintCancel() {
        if (this.passwordView.hasInput()) {
            this.passwordView.clearInput();
        } else {
            FingerprintManager.getInstance().stopListening();
        }
    }

    @Override
    public void onFingerprintReset() {
        this.onFingerprintCancel();
    }

    /**
     * Shared fingerprint success path. It mirrors onPasswordAccepted and onUnlockSuccess by
     * resetting the counter, clearing input and then animating out.
     */
    public void unlock() {
        LockScreenController.getInstance().setFailCount(0);
        this.passwordView.clearInput();
        AppLockHelper.playExitAnimation(this.contentView, this::finishWithUnlock);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        this.startActivity(intent);
        LockManager.getInstance().setScreenOff(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After any pause, the view is put back into verify mode before listening restarts.
        if (this.pausedOnce) {
            this.pausedOnce = false;
            this.passwordView.setOperation("verify_password");
        }
        this.updateSystemUiStyle();
        if (this.fingerprintEnabled) {
            FingerprintManager.getInstance().startListening(this);
        }
        // Both the fingerprint listener and the biometric prompt may run, and both report back to
        // this activity as the callback.
        if (BiometricHelper.getInstance().isEnabled()) {
            BiometricHelper.getInstance().authenticate(this, this);
        }
    }

    /**
     * Runs on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeModeEvent event) {
        this.passwordView.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FingerprintUnlockEvent event) {
        if (this.fingerprintEnabled) {
            FingerprintManager.getInstance().startListening(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.pausedOnce = true;
        FingerprintManager.getInstance().stopListening();
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy(). The relock happens only when the screen was not
        // closed through finishWithUnlock. The camera is released last, and only if it was
        // created.
        AlertInIncorrectManager.getInstance().stop();
        this.passwordResultLauncher.unregister();
        this.passwordView.release();
        if (this.fingerprintEnabled) {
            FingerprintManager.getInstance().stopListening();
        }
        if (this.relockOnDestroy) {
            Logger.log("DevLog", "锁屏界面意外关闭重新上锁");
            LockManager.getInstance().setScreenOff(true);
        }
        if (this.intruderCamera != null) {
            this.intruderCamera.release();
        }
        super.onDestroy();
    }
}
