/*
 * Password screen for the app lock that runs one flow chosen by the "key_operation" extra, such as
 * first-time setup, verification, choosing a number or pattern style, setting a secret guard or
 * recovering a forgotten password. initViews reads the operation, falling back to verify or init
 * depending on whether a password exists, and hands it to PasswordOperationView. That view's
 * callbacks then decide whether to open the lock activity, store the chosen style and wallpaper,
 * or finish with RESULT_OK. The activity also drives a fingerprint dialog and a forget-fingerprint
 * switch. Forgetting a password relaunches this class through resultLauncher and refreshes the
 * view when it returns.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.activity.base.BaseLockResourceEntityActivity;
import com.prisario.lock.view.PasswordOperationView;
import com.prisario.view.button.SwitchButton;

import app.lock.dialog.FingerprintDialog;

import fingerprint.FingerprintCallback;
import fingerprint.FingerprintManager;

import app.applock.AppLockPreferences;
import app.applock.FingerprintSettingsHelper;
import app.applock.LockIntentUtils;
import app.applock.LockThemeManager;
import app.applock.WallpaperHelper;

import password.OnForgetPasswordListener;

import locker.app.safe.applocker.R;

import util.AccreditUtils;
import util.DelayExecutor;
import util.KeyboardUtil;
import utils.StringUtils;

public class ALPasswordActivity extends BaseLockResourceEntityActivity implements View.OnClickListener, FingerprintCallback {


    private PasswordOperationView passwordView;
    /**
     * Selects the flow; it is set once in initViews and read by the view callbacks and by
     * checkLockScreen.
     */
    private String operation;
    private View fingerprintOpenView;
    /**
     * Created on the first verify click and reused afterwards.
     */
    private FingerprintDialog fingerprintVerifier;
    /**
     * Registered as a field initialiser because the Activity Result API requires registration
     * before the activity is started; a returned result only refreshes passwordView.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResult);
    private SwitchButton forgetFingerprintSwitch;

    /**
     * When the caller is another lock activity, its own intent data is copied into the new intent
     * through copyIntentData, so extras carry over between lock screens.
     */
    public static Intent createIntent(Context context, String operation) {
        Intent intent = new Intent(context, ALPasswordActivity.class);
        intent.putExtra("key_operation", operation);
        if (context instanceof BaseLockActivity) {
            ((BaseLockActivity) context).copyIntentData(intent, ((BaseLockActivity) context).getIntent());
        }
        return intent;
    }

    public static void start(Context context, String operation) {
        // Uses one fixed request code; callers that need their own code call startForResult
        // directly.
        startForResult(context, operation, 20240828);
    }

    private void bindForgetFingerprintLayout() {
        // The switch may be absent from the layout. It is made non-clickable so that taps land on
        // the surrounding layout, whose handler in onClick flips the switch and saves the
        // preference.
        forgetFingerprintSwitch = passwordView.findViewById(R.id.forget_fingerprint_enable);
        if (forgetFingerprintSwitch != null) {
            forgetFingerprintSwitch.setClickable(false);
            passwordView.findViewById(R.id.forget_fingerprint_layout).setOnClickListener(this);
        }
    }

    private void bindForgetFingerprintVerify() {
        View fingerprintVerify = passwordView.findViewById(R.id.forget_fingerprint_verify);
        if (fingerprintVerify != null) {
            fingerprintVerify.setOnClickListener(this);
        }
    }

    private void onResult(@NonNull ActivityResult result) {
        passwordView.refresh();
    }

    public static void startForResult(Context context, String operation, int requestCode) {
        Intent intent = createIntent(context, operation);
        // Only an Activity can receive a result; any other context just starts the screen, and
        // requestCode is then ignored.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onFingerprintReset() {
        if (fingerprintVerifier != null)  {
            fingerprintVerifier.setVerifyState(false);
        }
    }

    @Override
    public void onFingerprintSuccess() {
        // The dialog is marked verified and closed only while it is showing; passwordView is reset
        // in either case.
        if (fingerprintVerifier != null && fingerprintVerifier.isShowing()) {
            fingerprintVerifier.setVerifyState(true);
            fingerprintVerifier.dismissDialog();
        }
        passwordView.reset();
    }

    @Override
    public void onFingerprintError(String message) {
    }

    @Override
    public void checkLockScreen() {
        // A forget-password instance skips the base lock-screen check; every other operation runs
        // it.
        if ("forget_password".equals(operation)) {
            return;
        }
        super.checkLockScreen();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm) {
            // Confirm turns fingerprint mode on only when fingerprints are enrolled. Confirm and
            // cancel both then open the lock activity and close this screen.
            if (FingerprintManager.getInstance().hasEnrolledFingerprints()) {
                AppLockPreferences.getInstance().putBoolean("save_fingerprint_model", true);
            }
            LockIntentUtils.startLockActivity(this, false);
            finish();
        } else if (id == R.id.cancel) {
            LockIntentUtils.startLockActivity(this, false);
            finish();
        } else if (id == R.id.forget_fingerprint_verify) {
            // Listening starts before the dialog is shown. A dialog that is already visible is
            // dismissed first, so show() always starts from a closed dialog.
            FingerprintManager.getInstance().startListening(this);
            if (fingerprintVerifier == null) {
                fingerprintVerifier = new FingerprintDialog(this);
            } else {
                if (fingerprintVerifier.isShowing()) {
                    fingerprintVerifier.dismissDialog();
                }
            }
            fingerprintVerifier.show();
        } else if (id == R.id.forget_fingerprint_layout) {
            // Without enrolled fingerprints the switch is not toggled; the user is sent to the
            // system fingerprint settings instead.
            if (FingerprintManager.getInstance().hasEnrolledFingerprints()) {
                if (forgetFingerprintSwitch != null) {
                    forgetFingerprintSwitch.setChecked(!forgetFingerprintSwitch.isChecked(), true);
                    AppLockPreferences.getInstance().setForgetFingerprintEnabled(forgetFingerprintSwitch.isChecked());
                }
            } else {
                FingerprintSettingsHelper.openFingerprintSettings(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the password view, unregisters the launcher and dismisses any open dialog
        // before the superclass teardown.
        passwordView.release();
        resultLauncher.unregister();
        if (fingerprintVerifier != null) {
            fingerprintVerifier.dismissDialog();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (forgetFingerprintSwitch != null) {
            // Resyncs the switch with the stored preference on every resume, for example after
            // returning from fingerprint settings. It passes false here, where the click handler
            // passes true.
            forgetFingerprintSwitch.setChecked(AppLockPreferences.getInstance().isForgetFingerprintEnabled(), false);
        }
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        super.initViews(contentView, savedInstanceState);
        AccreditUtils.setLightStatusBar(this, false);
        AccreditUtils.setStatusBarColor(this, -14473671, false);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        passwordView = (PasswordOperationView) findViewById(R.id.password_operation_view);
        fingerprintOpenView = findViewById(R.id.open_fingerprint);
        passwordView.setNeedStyle(false);
        operation = getIntent().getStringExtra("key_operation");
        if (TextUtils.isEmpty(operation)) {
            // With no operation extra, an existing password selects the verify flow; otherwise the
            // first-time setup flow runs.
            operation =  passwordView.hasPassword() ? "verify_password" : "init_password";
        }
        passwordView.setOperation(operation);
        passwordView.setOperationCallback(new PasswordOperationView.OperationCallback() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onPasswordChanged(String patternOrPassword, String isSame) {
                if ("init_password".equals(operation)) {
                    LockIntentUtils.startLockActivity(ALPasswordActivity.this, false);
                }
            }

            @Override
            public void onPasswordAccepted(int passwordType, String password) {
                // operation cannot be null here, because initViews replaces a null or empty extra
                // with a default, so switching on the string does not throw.
                switch (operation) {
                    case "init_password":
                        // When fingerprints are enrolled, setup instead continues in finish(),
                        // which shows the fingerprint offer.
                        if (!FingerprintManager.getInstance().hasEnrolledFingerprints()) {
                            LockIntentUtils.startLockActivity(ALPasswordActivity.this, false);
                        }
                        break;
                    case "setting_number_4":
                    case "setting_number_6":
                    case "setting_pattern":
                        // Style operations take effect only when the base class supplied a
                        // resourceEntity. That entity is returned to the caller under
                        // "keyResourceEntity" with RESULT_OK.
                        if (resourceEntity != null) {
                            Intent intent = new Intent();
                            intent.putExtra("keyResourceEntity", resourceEntity);
                            setResult(RESULT_OK, intent);
                            if (resourceEntity.isNumberStyle()) {
                                // For number styles the model comes from the password length: 6
                                // characters gives 3000 and any other length gives 1000, so "1234"
                                // maps to 1000. Patterns always use 2000.
                                LockThemeManager.setPasswordModel(StringUtils.length(password) == 6 ? 3000 : 1000);
                                LockThemeManager.setNumberStyle(resourceEntity.getId());
                                WallpaperHelper.setWallpaperPath(true, resourceEntity.getId(), colorBackgroundEntity.getKey());
                            } else {
                                LockThemeManager.setPasswordModel(2000);
                                LockThemeManager.setPatternStyle(resourceEntity.getId());
                                WallpaperHelper.setWallpaperPath(false, resourceEntity.getId(), colorBackgroundEntity.getKey());
                            }
                        }
                        break;
                }
            }

            @Override
            public void finish() {
                // After setup with enrolled fingerprints, the password view is swapped for the
                // fingerprint offer view, whose confirm and cancel buttons are handled in onClick,
                // and the activity stays open. In every other case this acts like Back.
                if ("init_password".equals(operation)) {
                    if (FingerprintManager.getInstance().hasEnrolledFingerprints()) {
                        passwordView.setVisibility(View.GONE);
                        fingerprintOpenView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                ALPasswordActivity.this.onBackPressed();
            }

            @Override
            public void onUnlockSuccess() {
                setResult(RESULT_OK);
                ALPasswordActivity.this.finish();
            }

            @Override
            public void onOperationClick(View v) {
                if (v.getId() == R.id.skip) {
                    LockIntentUtils.startLockActivity(ALPasswordActivity.this, false);
                }
            }

            @Override
            public void onStateChanged(int state) {

            }
        });
        passwordView.setOnForgetPasswordListener(new OnForgetPasswordListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onForgetPassword() {
                // Starts a second instance of this class in the forget flow; when it returns,
                // onResult refreshes passwordView.
                Intent intent = new Intent(ALPasswordActivity.this, ALPasswordActivity.class);
                intent.putExtra("key_operation", "forget_password");
                resultLauncher.launch(intent);
            }
        });
        ((TextView)findViewById(R.id.confirm_button)).setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Both binders tolerate their views being absent from the inflated layout.
        bindForgetFingerprintVerify();
        bindForgetFingerprintLayout();

        if (("setting_secret_guard".equals(operation) || "change_secret_guard".equals(operation))) {
            // For secret-guard operations the answer field's keyboard opens after 300 ms. The
            // isDestroyed check stops the task from acting on an activity that closed in the
            // meantime.
            DelayExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    KeyboardUtil.showKeyboard(passwordView.findViewById(R.id.secrecy_answer_edit), ALPasswordActivity.this);
                }
            }, 300L);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_al_password;
    }

}
