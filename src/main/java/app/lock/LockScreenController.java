/*
 * Shows and removes the full-screen password overlay through WindowManager, and reacts to what the
 * password view reports. LockManager calls showLockFor with the key to guard. showLock inflates
 * the view once, keeps it behind a WeakReference and adds it to the window along with a
 * transparent fingerprint activity. The password view calls back here: on success the exit
 * animation runs, then hideLock, and LockManager learns the key is unlocked. Errors can take a
 * photo, start the wrong-entry alert and schedule DelayedLocker. hideLock removes the view and
 * stops the fingerprint listener, the alert and any paused sync.
 */
package app.lock;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.prisario.lock.activity.FingerprintTransparentActivity;
import com.prisario.lock.view.PasswordOperationView;

import app.lock.dialog.ToastPopup;

import java.lang.ref.WeakReference;

import locker.app.safe.applocker.R;

import app.applock.ViewSwipeAnimator;
import app.applock.AppLockHelper;
import app.applock.AppLockPreferences;
import app.applock.PasswordViewHelper;
import app.applock.PopupDialogs;
import event.FingerprintUnlockEvent;
import permission.PermissionHelper;
import app.applock.VipManager;
import org.greenrobot.eventbus.EventBus;
import fingerprint.FingerprintManager;
import manager.AlertInIncorrectManager;
import task.DelayedTaskScheduler;
import util.ActivityStack;
import util.Logger;

public class LockScreenController implements PasswordOperationView.OperationCallback {
    private static volatile LockScreenController instance;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final PasswordViewHelper lockViewController;
    /**
     * The value -1 means not loaded yet. getCaptureErrorCount reads the preference once and caches
     * it here.
     */
    private int captureErrorCount = -1;
    private boolean fingerprintVisible = false;
    /**
     * Once cleared or collected, isViewAttached is false and inflateLockView builds a new view.
     * Most callers also require getParent() != null, which means the view is currently in the
     * window.
     */
    private WeakReference<View> lockViewRef;
    private String lockedPackage;
    /**
     * Set by showLock even when a missing overlay permission or password stops the view from
     * showing. hideLock resets it only when locking is enabled.
     */
    private boolean lockActive = false;
    /**
     * While this is set through setDismissing, hideLock returns at once and changes nothing.
     */
    private boolean dismissing;
    /**
     * Decided once per inflated view, in inflateLockView.
     */
    private boolean anonymousMode;
    private PhotoCapture photoCapture;
    /**
     * Nothing here increments this count. onPasswordAccepted and setFailCount reset it, and
     * onPasswordError receives the view's own count as its argument.
     */
    private int failCount;
    private ToastPopup tipPopup;

    private LockScreenController() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = PopupDialogs.createOverlayLayoutParams();
        lockViewController = new PasswordViewHelper(getContext());
    }

    public static LockScreenController getInstance() {
        if (instance == null) {
            synchronized (LockScreenController.class) {
                if (instance == null) {
                    instance = new LockScreenController();
                }
            }
        }
        return instance;
    }

    public static boolean hasLockSetup() {
        String quickPassword = AppLockPreferences.getInstance().getSavePatternPassword();
        String shortPassword = AppLockPreferences.getInstance().getSaveNumberPassword();
        String longPassword = AppLockPreferences.getInstance().getSaveNumberPassword6();
        // True when any of the three saved passwords (pattern, number, six-digit number) is
        // non-empty. TextUtils.isEmpty treats null as empty.
        return !TextUtils.isEmpty(quickPassword) || !TextUtils.isEmpty(shortPassword) || !TextUtils.isEmpty(longPassword);
    }

    private boolean isViewAttached() {
        return lockViewRef != null && lockViewRef.get() != null;
    }

    @SuppressLint("InflateParams")
    private void inflateLockView() {
        // When a view still exists, it is only refreshed, keeping its camera and its
        // anonymousMode.
        if (isViewAttached()) {
            PasswordOperationView operationView = lockViewRef.get().findViewById(R.id.password_operation_view);
            operationView.refresh();
            return;
        }
        // Photo capture needs both camera permission and the save_anonymous_status preference.
        // Otherwise the camera surface is hidden and no PhotoCapture is created.
        anonymousMode = PermissionHelper.hasCameraPermission(getContext()) && AppLockPreferences.getInstance().getBoolean("save_anonymous_status", false);
        // The view is inflated with no parent because it goes straight into the window with
        // layoutParams.
        View lockView = LayoutInflater.from(getContext()).inflate(R.layout.layout_check_password, null);
        PasswordOperationView passwordOperationView = lockView.findViewById(R.id.password_operation_view);
        lockViewController.setupVerifyView(passwordOperationView, this);
        SurfaceView cameraView = lockView.findViewById(R.id.password_camera);
        if (anonymousMode) {
            cameraView.setVisibility(View.VISIBLE);
            photoCapture = new PhotoCapture(getContext(), cameraView);
        } else {
            cameraView.setVisibility(View.GONE);
        }
        lockViewRef = new WeakReference<>(lockView);
    }

    @Override
    public void onPasswordChanged(String oldPassword, String newPassword) {
    }

    @Override
    public void onPasswordAccepted(int model, String password) {
        // Called after a correct entry (the first argument is the model): the count starts over.
        failCount = 0;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onUnlockSuccess() {
        // Fingerprint listening stops before the exit animation. hideLock waits for the animation
        // to end, but onCurrentUnlocked runs immediately.
        if (FingerprintManager.getInstance().isListening()) {
            FingerprintManager.getInstance().stopListening();
        }
        finishFingerprintActivities();
        // A paused auto-sync change stands once the password is right, as after a fingerprint.
        if (SyncSettings.getInstance().getSyncPaused()) {
            SyncSettings.getInstance().disableSync();
        }
        AppLockHelper.playExitAnimation(lockViewRef.get(), new ViewSwipeAnimator.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideLock();
            }
        });
        // LockManager releases its own currentPackage, not lockedPackage here. showLockFor
        // receives that same key from onForegroundChanged, so both match.
        LockManager.getInstance().onCurrentUnlocked();
    }

    @Override
    public void finish() {
    }

    public Context getContext() {
        return ActivityStack.getInstance().getContext();
    }

    public int getFailCount() {
        return failCount;
    }

    public String getLockedPackage() {
        return lockedPackage;
    }

    public int getCaptureErrorCount() {
        // The preference is read on the first call only. setCaptureErrorCount replaces the cached
        // value.
        if (captureErrorCount == -1) {
            captureErrorCount = AppLockPreferences.getInstance().getSaveErrorTimesPhoto();
        }
        return captureErrorCount;
    }

    public void hideLock() {
        if (isDismissing()) {
            return;
        }
        // The view is removed only when locking is enabled, overlay permission is held, a password
        // exists and the view is in the window. The three calls at the end run on every call that
        // dismissing does not stop.
        if (LockManager.getInstance().isLockEnabled()) {
            if (VipManager.hasOverlayPermission() && hasLockSetup()) {
                if (isViewAttached() && lockViewRef.get().getParent() != null) {
                    windowManager.removeView(lockViewRef.get());
                    Logger.info("DevLog", "隐藏密码界面");
                    PasswordOperationView operationView = lockViewRef.get().findViewById(R.id.password_operation_view);
                    lockViewController.onPasswordChecked(operationView);
                    if (photoCapture != null) {
                        photoCapture.release();
                        photoCapture = null;
                    }
                    // Clearing the reference forces the next showLock to inflate a fresh view and
                    // decide anonymousMode again.
                    lockViewRef.clear();
                    finishFingerprintActivities();
                }
            }
            lockActive = false;
        }
        AlertInIncorrectManager.getInstance().stop();
        FingerprintManager.getInstance().stopListening();
        // Ending the pause here means a held-back sync change that was never confirmed is not
        // applied later by onUnlockSuccess.
        SyncSettings.getInstance().setSyncPaused(false);
    }

    public void finishFingerprintActivities() {
        // Finishes every FingerprintTransparentActivity on the stack, not only the newest one.
        for (Activity activity : ActivityStack.getInstance().getActivities()) {
            if (activity instanceof FingerprintTransparentActivity) {
                activity.finish();
            }
        }
    }

    @Override
    public void onPasswordError(int currentFailCount) {
        // Errors count only while the overlay is in the window.
        if (isViewAttached() && lockViewRef.get().getParent() != null) {
            if (anonymousMode) {
                // In anonymous mode, a photo is taken on each error at or above the threshold.
                // With a threshold of 3, that means the third error, the fourth, and so on. The
                // locked key is passed to PhotoCapture as its save path.
                if (currentFailCount >= getCaptureErrorCount() && photoCapture != null) {
                    photoCapture.takePhoto(lockedPackage);
                }
            } else {
                if (isViewAttached() && lockViewRef.get().getParent() != null) {
                    PasswordOperationView operationView = lockViewRef.get().findViewById(R.id.password_operation_view);
                    // Without anonymous mode, reaching the view's maximum error count records the
                    // package and the current time in preferences.
                    if (currentFailCount >= operationView.getMaxErrorCount()) {
                        AppLockPreferences.getInstance().setIntruderCameraTipPackage(lockedPackage);
                        AppLockPreferences.getInstance().setIntruderCameraTipTime(System.currentTimeMillis());
                    }
                }
            }
            // This applies in both modes. At the alert limit, the alert starts, and if device
            // locking is on, a device lock is requested 1000 ms later. Every further error passes
            // this check again.
            if (currentFailCount >= AlertInIncorrectManager.getInstance().getLimit()) {
                AlertInIncorrectManager.getInstance().start();
                if (AppLockPreferences.getInstance().isLockDeviceEnabled()) {
                    DelayedLocker.getInstance().lockDelayed(1000L);
                }
            }
        }
    }

    @Override
    public void onOperationClick(View view) {
        int id = view.getId();
        if (id == R.id.style_switch) {
            if (isViewAttached() && lockViewRef.get().getParent() != null) {
                PasswordOperationView operationView = lockViewRef.get().findViewById(R.id.password_operation_view);
                // The style switch hands the view to the helper's reset path, and only while the
                // overlay is shown.
                lockViewController.onPasswordReset(operationView);
            }
        } else if (id == R.id.skin) {
            if (isViewAttached() && lockViewRef.get().getParent() != null) {
                PasswordOperationView operationView = lockViewRef.get().findViewById(R.id.password_operation_view);
                PasswordViewHelper.showPasswordVerify(getContext(), operationView);
            }
        } else if (id == R.id.re_lock_settings) {
            lockViewController.showHintPopup(view);
        } else if (id == R.id.fingerprint && !FingerprintManager.getInstance().isListening()) {
            EventBus.getDefault().post(new FingerprintUnlockEvent());
            getInstance().showTip(R.string.fingerprint_unlock_describe);
        }
    }

    public boolean isDismissing() {
        return dismissing;
    }

    public boolean isFingerprintVisible() {
        return fingerprintVisible;
    }

    public boolean isInputEntered() {
        if (isViewAttached() && lockViewRef.get().getParent() != null) {
            PasswordOperationView operationView = lockViewRef.get().findViewById(R.id.password_operation_view);
            // Returns false whenever the overlay is not in the window.
            return operationView.hasInput();
        }
        return false;
    }

    public boolean isLockActive() {
        return lockActive;
    }

    public void resetPassword() {
        if (isViewAttached() && lockViewRef.get().getParent() != null) {
            PasswordOperationView operationView = lockViewRef.get().findViewById(R.id.password_operation_view);
            operationView.clearInput();
        }
    }

    public void finishUnlock() {
        // Unlike onUnlockSuccess, this does not tell LockManager anything; it only shows the
        // success state and hides the overlay.
        if (isViewAttached() && lockViewRef.get().getParent() != null) {
            PasswordOperationView operationView = lockViewRef.get().findViewById(R.id.password_operation_view);
            operationView.showUnlockSuccess();
            finishFingerprintActivities();
            AppLockHelper.playExitAnimation(lockViewRef.get(), new ViewSwipeAnimator.AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A null animation hides the overlay at once. Otherwise hideLock is posted
                    // under the name FingerprintUnlock, 300 ms after the animation ends.
                    if (animation == null) {
                        LockScreenController.getInstance().hideLock();
                    } else {
                        DelayedTaskScheduler.postDelayed("FingerprintUnlock", new Runnable() {
                            public void run() {
                                LockScreenController.getInstance().hideLock();
                            }
                        }, 300L);
                    }
                }
            });
        }
    }

    public void refreshLockView() {
        if (isViewAttached() && lockViewRef.get().getParent() != null) {
            PasswordOperationView operationView = lockViewRef.get().findViewById(R.id.password_operation_view);
            // Rebinds the view to lockedPackage, which is how a new key reaches a view that is
            // already showing.
            operationView.bindPackage(lockedPackage);
        }
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setDismissing(boolean dismissing) {
        this.dismissing = dismissing;
    }

    public void setFingerprintVisible(boolean fingerprintVisible) {
        this.fingerprintVisible = fingerprintVisible;
    }

    public void setInputType(int inputType) {
        if (isViewAttached() && lockViewRef.get().getParent() != null) {
            PasswordOperationView operationView = lockViewRef.get().findViewById(R.id.password_operation_view);
            operationView.setPasswordType(inputType);
            lockViewController.applyStatusBarStyle(operationView);
        }
    }

    public void setCaptureErrorCount(int captureErrorCount) {
        this.captureErrorCount = captureErrorCount;
        // Persisted as the capture error count, so getCaptureErrorCount returns it after a restart.
        AppLockPreferences.getInstance().setSaveErrorTimesPhoto(this.captureErrorCount);
    }

    public void showLock() {
        // lockActive is set after the enabled check but before the permission and password checks,
        // so isLockActive can be true while no overlay is visible.
        if (!LockManager.getInstance().isLockEnabled()) {
            return;
        }
        lockActive = true;
        if (!VipManager.hasOverlayPermission()) {
            return;
        }
        if (!hasLockSetup()) {
            return;
        }
        inflateLockView();
        // The view is added only when it has no parent. A second showLockFor for another key while
        // the view is showing therefore adds nothing, and the view keeps its old binding until
        // refreshLockView.
        if (isViewAttached() && lockViewRef.get().getParent() == null) {
            Logger.info("DevLog", "显示密码界面");
            windowManager.addView(lockViewRef.get(), layoutParams);
            PasswordOperationView operationView = lockViewRef.get().findViewById(R.id.password_operation_view);
            operationView.bindPackage(lockedPackage);
            operationView.refresh();
            // The transparent fingerprint activity is started each time the view is added to the
            // window.
            FingerprintTransparentActivity.start(getContext());
        }
    }

    public void showLockFor(String packageName) {
        lockedPackage = packageName;
        showLock();
    }

    public void showTip(int resId) {
        if (isViewAttached() && lockViewRef.get().getParent() != null) {
            // The popup is created on first use and reused after that.
            if (tipPopup == null) {
                tipPopup = new ToastPopup(getContext());
            }
            tipPopup.setMessage(resId);
            tipPopup.showAt(lockViewRef.get());
        }
    }
}
