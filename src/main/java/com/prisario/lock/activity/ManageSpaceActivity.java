/*
 * Shows app storage use behind a lock overlay and lets the user clear the cache or wipe all app
 * data once unlocked. onCreate sets up the password view, optional intruder camera and storage
 * rows. If no number, pattern or six-digit password is stored, it launches the app's launcher
 * entry and finishes instead. A correct password, fingerprint or biometric result hides the lock
 * layout with an exit animation. Storage sizes are measured on a pool thread and handed back
 * through DelayExecutor to refresh the rows. Fingerprint listening starts in onResume and on
 * FingerprintUnlockEvent, and stops in onPause, on typing or input errors, and in onDestroy.
 */
package com.prisario.lock.activity;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.PasswordOperationView;

import app.lock.dialog.ToastPopup;

import event.FingerprintUnlockEvent;

import java.io.File;

import manager.AlertInIncorrectManager;
import app.lock.PhotoCapture;
import app.lock.LockScreenController;
import app.lock.VibratorHelper;

import util.AccreditUtils;
import util.ActivityStack;
import util.DelayExecutor;
import common.FileUtils;

import locker.app.safe.applocker.R;

import thread.ThreadPool;

import app.applock.DisplayMode;
import app.applock.PopupDialogs;
import app.applock.AppLockHelper;
import app.applock.AppLockPreferences;
import app.applock.AppConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import permission.PermissionHelper;
import toast.ToastUtils;
import fingerprint.FingerprintManager;

import password.OnForgetPasswordListener;
import password.OnInputPasswordListener;

import fingerprint.FingerprintCallback;

import app.biometric.BiometricHelper;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Implements FingerprintCallback so FingerprintManager and BiometricHelper can report unlock
 * results here, and OnClickListener for the two storage rows.
 */
public class ManageSpaceActivity extends AppCompatActivity implements FingerprintCallback, View.OnClickListener {
    private View clearCacheLayout, deleteAllDataLayout, lockLayout;
    private TextView cacheText, dataText;
    private PasswordOperationView passwordView;
    /**
     * Set once in onCreate from passwordView.isFingerprintVisible(); every start of fingerprint
     * listening in this class is gated on it.
     */
    private boolean fingerprintEnabled = false;
    /**
     * True only when camera permission is granted and the "save_anonymous_status" preference is
     * on; it decides whether passwordCamera is created and whether wrong passwords take photos.
     */
    private boolean anonymousEnabled;
    /**
     * Stays null unless anonymousEnabled was true in onCreate, so each use checks for null first.
     */
    private PhotoCapture passwordCamera;
    /**
     * Sizes in bytes, written by the sizing thread and the click handlers and read by
     * updateCacheViews; zero disables the matching row.
     */
    private long cacheSize = 0;
    private long dataSize = 0;

    /**
     * Created as a field initializer because an activity must register result launchers before it
     * reaches the started state; it carries the forget-password flow.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLaunchResult);

    /**
     * Posted after background sizing so the rows show the newly measured numbers.
     */
    private final Runnable updateViewsRunnable = new Runnable() {
        @Override
        public void run() {
            updateCacheViews();
        }
    };
    /**
     * Scheduled by the delete-all confirmation so the reset toast can be seen before the data
     * wipe.
     */
    private final Runnable clearDataRunnable = new Runnable() {
        @Override
        public void run() {
            clearAppData();
        }
    };

    /**
     * ActivityManager.clearApplicationUserData removes all of the app's data and stops the app;
     * the service comes from ActivityStack's stored context, which onCreate initialises.
     */
    private void clearAppData() {
        ActivityManager activityManager = (ActivityManager) ActivityStack.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.clearApplicationUserData();
        }
    }

    /**
     * Exit-animation end callback used by onFingerprintSuccess; the Animator argument is not read.
     */
    private void hideLockLayout(Animator animation) {
        updateSystemUi();
        lockLayout.setVisibility(View.GONE);
    }

    /**
     * Runs for any result of the forget-password screen, refreshing the password view and keeping
     * its skin control hidden.
     */
    private void onLaunchResult(ActivityResult result) {
        passwordView.refresh();
        passwordView.setSkinVisibility(View.GONE);
    }

    /**
     * Cache size is the internal cache plus the external cache when storage is mounted; data size
     * is the parent of the files directory. For example 2 MB internal plus 1 MB external gives
     * cacheSize 3 MB. The isDestroyed check happens only before measuring starts.
     */
    private void calculateCacheSize() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                cacheSize = AppLockHelper.getFileSize(getCacheDir());
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File externalCacheDir = getExternalCacheDir();
                    if (externalCacheDir != null) {
                        cacheSize += AppLockHelper.getFileSize(externalCacheDir);
                    }
                }
                dataSize = AppLockHelper.getFileSize(getFilesDir().getParentFile());
                DelayExecutor.getInstance().post(updateViewsRunnable);
            }
        });
    }

    /**
     * Does nothing if fingerprint listening is already active; otherwise shows the hint toast and
     * calls onEvent directly, which starts listening only when fingerprintEnabled is true.
     */
    private void showFingerprintHint() {
        if (FingerprintManager.getInstance().isListening()) {
            return;
        }
        ToastPopup tip = new ToastPopup(this);
        tip.setMessage(R.string.fingerprint_unlock_describe);
        tip.showAt(this.getWindow().getDecorView());
        onEvent(new FingerprintUnlockEvent());
    }

    /**
     * Each row is enabled only for a size above zero and drawn at alpha 1 or 0.5 to match; with
     * cacheSize 0 the cache row is disabled, half transparent, and its text shows the zero size
     * formatted by Formatter.formatFileSize.
     */
    private void updateCacheViews() {
        clearCacheLayout.setEnabled(cacheSize > 0);
        clearCacheLayout.setAlpha(clearCacheLayout.isEnabled() ? 1f : 0.5f);
        deleteAllDataLayout.setEnabled(dataSize > 0);
        deleteAllDataLayout.setAlpha(deleteAllDataLayout.isEnabled() ? 1f : 0.5f);
        cacheText.setText(getString(R.string.cache_x, Formatter.formatFileSize(this, cacheSize)));
        dataText.setText(getString(R.string.data_x, Formatter.formatFileSize(this, dataSize)));
    }

    /**
     * With the lock layout hidden, display modes 1 and 2 get a dark status bar without the
     * light-status-bar flag, and every other mode gets the light flag and a light bar colour.
     */
    private void updateSystemUi() {
        if (lockLayout.getVisibility() != View.VISIBLE) {
            int uiMode = DisplayMode.getMode();
            if (uiMode == 1 || uiMode == 2) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Reads the display mode again for the status bar colour; the three colours pair with
            // the three branches above.
            int barMode = DisplayMode.getMode();
            if (barMode == 1) {
                AccreditUtils.setStatusBarColor(this, 0xff131522, false);
            } else if (barMode == 2) {
                AccreditUtils.setStatusBarColor(this, 0xff0d101d, false);
            } else {
                AccreditUtils.setStatusBarColor(this, 0xfff6f8ff, true);
            }
        } else {
            // Lock screen is shown: hide the system bars
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * If the password view shows its fingerprint UI, the reset is reported there as a failure;
     * otherwise listening is simply stopped.
     */
    @Override
    public void onFingerprintReset() {
        if (passwordView.isFingerprintVisible()) {
            passwordView.onFingerprintFailed();
        } else {
            FingerprintManager.getInstance().stopListening();
        }
    }


    /**
     * Theme colour passed to AppConfig.applyActivityTheme in onCreate.
     */
    public int getThemeColor() {
        return getResources().getColor(R.color.main_style);
    }


    /**
     * Sizes are zeroed and the rows refreshed before the delete runs, so the row disables at once;
     * the sizes are not measured again afterwards.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear_cache_layout) {
            cacheSize = 0;
            updateCacheViews();
            FileUtils.deleteFile(getCacheDir());
        } else if (id == R.id.delete_all_data_layout) {
            // Work happens only after the user confirms in the dialog: the launcher icon is reset,
            // the cache deleted, a toast shown and the full wipe scheduled 3000 ms later.
            PopupDialogs.showDeleteAllDataDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cacheSize = 0;
                    dataSize = 0;
                    updateCacheViews();
                    // The saved launcher alias falls back to DEFAULT_ALIAS when none is stored,
                    // and is switched back to DEFAULT_ALIAS.
                    String className = AppLockPreferences.getInstance().getString("save_app_icon_string", AppLockHelper.DEFAULT_ALIAS);
                    HideAppLockActivity.applyLauncherIcon(ActivityStack.getInstance().getContext(), className, AppLockHelper.DEFAULT_ALIAS);
                    FileUtils.deleteFile(getCacheDir());
                    String text = getResources().getString(R.string.reset_in_x, getResources().getString(R.string.app_locker_name));
                    ToastUtils.show(ManageSpaceActivity.this, text);
                    // Wipe the app data once the toast has been shown
                    DelayExecutor.getInstance().postDelayed(clearDataRunnable, 3000);
                }
            });
        }
    }

    /**
     * ActivityStack is initialised first because clearAppData and the delete dialog read its
     * context. EventBus registration is undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().init(getApplication());
        View layout = View.inflate(this, R.layout.activity_manage_space, null);
        setContentView(layout);
        EventBus.getDefault().register(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AccreditUtils.initWindow(this);
        AppConfig.applyActivityTheme(this, getThemeColor());
        BaseLockActivity.applyNotchMargin(this, layout);
        anonymousEnabled = PermissionHelper.hasCameraPermission(this) && AppLockPreferences.getInstance().getBoolean("save_anonymous_status", false);
        lockLayout = findViewById(R.id.lock_Layout);
        passwordView = findViewById(R.id.password_operation_view);
        passwordView.setNeedStyle(false);
        passwordView.setShowFingerprint(true);
        // Puts the password view into verification mode against the stored password.
        passwordView.setOperation("verify_password");
        // Fingerprint listening stops when typing starts or an input error is reported.
        passwordView.setOnInputPasswordListener(new OnInputPasswordListener() {
            @Override
            public void onInputError(int resultCode) {
                FingerprintManager.getInstance().stopListening();
            }

            @Override
            public void onInputChanged(int passwordLength) {
            }

            @Override
            public void onInputComplete(String password) {
            }

            @Override
            public void onInputStart() {
                FingerprintManager.getInstance().stopListening();
            }
        });
        passwordView.setOperationCallback(new PasswordOperationView.OperationCallback() {
            @Override
            public void onPasswordChanged(String pattern, String operation) {

            }

            @Override
            public void onOperationClick(View view) {
                int id = view.getId();
                if (id == R.id.style_switch) {
                    passwordView.switchStyle();
                    updateSystemUi();
                } else if (id == R.id.re_lock_settings) {
                    PopupDialogs.showRelockPicker(ManageSpaceActivity.this, view);
                } else if (id == R.id.fingerprint) {
                    showFingerprintHint();
                }
            }

            @Override
            public void onPasswordAccepted(int state, String pass) {
                // A correct password resets the shared failure counter used for intruder photos
                // and alerts.
                LockScreenController.getInstance().setFailCount(0);
            }

            @Override
            public void onCancel() {

            }

            private void hideLock(Animator animation) {
                updateSystemUi();
                lockLayout.setVisibility(View.GONE);
            }

            @Override
            public void onUnlockSuccess() {
                // The lock layout is hidden only when the exit animation finishes.
                AppLockHelper.playExitAnimation(lockLayout, (animation) -> hideLock(animation));
            }

            @Override
            public void finish() {

            }

            // Once count reaches the capture threshold, this failure and every later one take a
            // photo, e.g. with threshold 3 from the third wrong try on; reaching the alert limit
            // starts the alert and a 1000 ms vibration if enabled.
            @Override
            public void onPasswordError(int count) {
                // Take an intruder photo once enough wrong attempts were made
                if (anonymousEnabled && count >= LockScreenController.getInstance().getCaptureErrorCount()) {
                    if (passwordCamera != null) {
                        passwordCamera.takePhoto("locker.app.safe.applocker");
                    }
                }
                if (count >= AlertInIncorrectManager.getInstance().getLimit()) {
                    AlertInIncorrectManager.getInstance().start();
                    if (AppLockPreferences.getInstance().isVibrateOnWarningEnabled()) {
                        VibratorHelper.getInstance().vibrate(1000);
                    }
                }
            }
        });
        passwordView.setOnForgetPasswordListener(new OnForgetPasswordListener() {
            @Override
            public void onFingerprintClick() {
                showFingerprintHint();
            }

            @Override
            public void onForgetPassword() {
                // The forget-password screen opens through resultLauncher so onLaunchResult
                // refreshes the view on return.
                Intent intent = new Intent(ManageSpaceActivity.this, ALPasswordActivity.class);
                intent.putExtra("key_operation", "forget_password");
                resultLauncher.launch(intent);
            }
        });
        // The title is INVISIBLE rather than GONE, so it keeps its space while the other controls
        // collapse.
        passwordView.getToolbarImageLayout().setVisibility(View.GONE);
        passwordView.getToolbarTitle().setVisibility(View.INVISIBLE);
        passwordView.setReLockSettingVisibility(View.GONE);
        passwordView.setSkinVisibility(View.GONE);
        passwordView.bindPackage(getPackageName());
        // Read after bindPackage, so later calls see the fingerprint visibility for this package.
        fingerprintEnabled = passwordView.isFingerprintVisible();
        // The camera preview surface is shown, and PhotoCapture built on it, only when intruder
        // photos are enabled.
        SurfaceView surfaceView = findViewById(R.id.password_camera);
        if (anonymousEnabled) {
            surfaceView.setVisibility(View.VISIBLE);
            passwordCamera = new PhotoCapture(this, surfaceView);
        } else {
            surfaceView.setVisibility(View.GONE);
        }
        clearCacheLayout = findViewById(R.id.clear_cache_layout);
        clearCacheLayout.setOnClickListener(this);
        deleteAllDataLayout = findViewById(R.id.delete_all_data_layout);
        deleteAllDataLayout.setOnClickListener(this);
        cacheText = findViewById(R.id.cache_text);
        dataText = findViewById(R.id.data_text);
        String numberPassword = AppLockPreferences.getInstance().getSaveNumberPassword();
        String patternPassword = AppLockPreferences.getInstance().getSavePatternPassword();
        String numberPassword6 = AppLockPreferences.getInstance().getSaveNumberPassword6();
        // Nothing to protect yet: open the app's launcher screen instead
        if (TextUtils.isEmpty(numberPassword) && TextUtils.isEmpty(patternPassword) && TextUtils.isEmpty(numberPassword6)) {
            // Any exception from startActivity, such as no matching launcher activity, is ignored
            // and the activity still finishes.
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage("locker.app.safe.applocker");
                startActivity(intent);
            } catch (Exception ignored) {
            }
            finishAfterTransition();
            return;
        }
        // First draws the rows with zero sizes, disabled, until the background measurement posts
        // real values.
        updateCacheViews();
        calculateCacheSize();
    }

    /**
     * Releases, in order, the event subscription, the incorrect-password alert, the result
     * launcher, the password view, fingerprint listening and the camera.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        AlertInIncorrectManager.getInstance().stop();
        resultLauncher.unregister();
        passwordView.release();
        if (fingerprintEnabled) {
            FingerprintManager.getInstance().stopListening();
        }
        if (null != passwordCamera) {
            passwordCamera.release();
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, and also called directly from showFingerprintHint.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FingerprintUnlockEvent event) {
        if (fingerprintEnabled) {
            FingerprintManager.getInstance().startListening(this);
        }
    }

    /**
     * Listening always stops when paused, and onResume restarts it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FingerprintManager.getInstance().stopListening();
    }

    /**
     * System UI flags are reapplied on each resume, and the biometric prompt runs whenever
     * BiometricHelper is enabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateSystemUi();
        if (fingerprintEnabled) {
            FingerprintManager.getInstance().startListening(this);
        }
        if (BiometricHelper.getInstance().isEnabled()) {
            BiometricHelper.getInstance().authenticate(this, this);
        }
    }

    /**
     * Resets the failure counter and clears typed digits before animating the lock layout away.
     */
    @Override
    public void onFingerprintSuccess() {
        LockScreenController.getInstance().setFailCount(0);
        passwordView.clearInput();
        AppLockHelper.playExitAnimation(lockLayout, (animation) -> hideLockLayout(animation));
    }

    /**
     * Fingerprint error messages are ignored, so the lock stays up.
     */
    @Override
    public void onFingerprintError(String message) {
    }
}
