/*
 * Runs the app lock's settings screen: it builds the rows of R.layout.fragment_settings, keeps
 * each switch in step with stored preferences and manager singletons, and routes every tap through
 * onClick to a direct write, a dialog or another activity. initViews registers four
 * activity-result launchers, wires the row listeners and does the first sync. onResume re-reads
 * state that can change outside the app, such as notification permission, the accessibility
 * service, device admin and biometrics. onDestroyView undoes those registrations. A password type
 * change goes through verification in ALPasswordActivity and lands in a result handler that stores
 * model 1000, 3000 or 2000. Scroll position survives recreation through the "ScrollTo" key and is
 * applied on the next global layout.
 */
package app.applist.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.prisario.lock.activity.ALPasswordActivity;
import com.prisario.lock.activity.AccessibilitySettingsGuideActivity;
import com.prisario.lock.activity.AlertInIncorrectActivity;
import com.prisario.lock.activity.HideAppLockActivity;
import com.prisario.lock.activity.PasswordHintActivity;
import com.prisario.lock.activity.PermissionEnableGuideActivity;
import com.prisario.lock.activity.RemoveAdsActivity;
import com.prisario.lock.activity.SubscriptionManagerActivity;
import com.prisario.lock.activity.UnlockAnimationActivity;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.module.service.CustomAccessibilityService;
import com.prisario.lock.view.KevinScrollView;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.view.button.SwitchButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import locker.app.safe.applocker.R;

import app.lock.DeviceAdminManager;
import manager.AlertInIncorrectManager;
import app.lock.LockManager;
import app.lock.dialog.PermissionDialog;
import app.lock.dialog.PermissionFragment;
import app.lock.dialog.BatterySaverDialog;
import app.lock.dialog.BatterySaverPromptDialog;
import app.lock.dialog.BiometricDialog;
import app.lock.dialog.BiometricDialog2;
import app.lock.dialog.FingerprintSetupDialog;
import app.lock.dialog.FingerprintSetupHelper;
import app.lock.dialog.ListPickerDialog;
import app.lock.dialog.NewAppRemindDialog;
import app.lock.dialog.UninstallProtectionDialog;
import app.applock.AppConfig;
import app.applock.AppLockHelper;
import app.applock.AppLockPreferences;
import app.applock.BatteryOptimizationUtils;
import app.applock.LockThemeManager;
import app.applock.NotificationHelper;
import app.applock.PopupDialogs;
import app.applock.SpecialPermissionHelper;
import app.applock.VipManager;

import util.DeviceChecker;
import customdialog.CustomDialog;
import customdialog.DialogManager;
import toast.ToastUtils;
import app.state.AppStateManager;
import app.update.UpdateManager;
import app.biometric.BiometricHelper;
import fingerprint.FingerprintManager;
import locale.LocaleHelper;
import app.hotapp.HotAppManager;
import app.rate.RateManager;
import cb.PolicyPageBuilder;
import app.event.PermissionEvent;
import app.ui.DialogFactory;
import ui.BaseFragment;

/**
 * Acts as the click listener for its own rows, as a DeviceAdminManager listener for admin state
 * changes, and as the scroll view's global layout listener for restoring the saved scroll offset.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        DeviceAdminManager.DeviceAdminListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Label beside the re-lock row, written only by refreshReLockSetting from LockManager's lock
     * type and delay.
     */
    private TextView tv_setting_re_lock_setting_value;

    /**
     * Every SwitchButton field is made non-clickable in initViews, so a tap lands on its parent
     * row and goes through onClick; the switch itself only shows state.
     */
    private SwitchButton cb_vibration_when;
    private SwitchButton cb_finger_print;
    /**
     * Badge on the fingerprint row, shown while isFingerprintHotEnabled is true; the first tap on
     * that row turns the preference off and hides it for good.
     */
    private View finger_print_hot;
    private SwitchButton cb_biometric;
    private SwitchButton cb_app_lock_enable;
    private SwitchButton cb_new_app;
    private SwitchButton cb_display_app_locke_on_unlock;
    private SwitchButton cb_unistall_protection;
    private SwitchButton cb_battery_saver;
    /**
     * Row hidden in onResume and restoreDefaults when VipManager reports the background-start
     * permission as already granted.
     */
    private View backgound_start_permission_rl;
    private SwitchButton cb_use_english;
    private SwitchButton cb_hide_update_reminder;
    /**
     * Visibility is set by the checkUpdate callback in initViews: shown when the event reports a
     * new version, gone otherwise.
     */
    private AppCompatImageView app_update_new_flag;
    /**
     * Shown only while AppStateManager.isAdEnabled() is true; rechecked on every onResume.
     */
    private View rl_remove_ads;
    /**
     * Null until the old-style fingerprint setup dialog is first needed; kept so onResume can
     * close it if it is still showing.
     */
    private FingerprintSetupHelper fingerprintSetupHelper;

    /**
     * Defaults here must match the defaults used elsewhere for the same keys: new-app lock and
     * vibration default to true (onClick also reads the new-app key with true), the rest to false. The
     * second setChecked argument is false for syncing from stored state and true for responding to
     * a tap.
     */
    private void refreshSwitches() {
        cb_random_keyword.setChecked(AppLockPreferences.getInstance().getBoolean("random_keyboard", false), false);
        cb_pattern_hidden.setChecked(AppLockPreferences.getInstance().getBoolean("save_hide_line", false), false);
        cb_finger_print.setChecked(FingerprintManager.getInstance().isEnabled(), false);
        cb_app_lock_enable.setChecked(LockManager.getInstance().isLockEnabled(), false);
        cb_new_app.setChecked(AppLockPreferences.getInstance().getBoolean("save_new_app_lock", true), false);
        cb_vibration_when.setChecked(AppLockPreferences.getInstance().getBoolean("save_open_vibration", true), false);
        // These two also refresh labels, so restoreDefaults gets the re-lock text and the
        // hidden-icon name and image updated through this one call.
        refreshReLockSetting();
        refreshAppIcon();
        cb_use_english.setChecked(AppLockPreferences.getInstance().getBoolean("save_use_english", false), false);
        cb_hide_update_reminder.setChecked(UpdateManager.getInstance().isReminderHidden(), false);
    }

    /**
     * Refreshes whichever accessibility dialog style is open, the old PermissionDialog or the
     * PermissionFragment. Either may be absent, so both are null or type checked.
     */
    public void refreshLockFragment() {
        if (accessibilityDialog != null) {
            accessibilityDialog.onResume();
        }
        Fragment fragment = PermissionFragment.findFragment(activity);
        if (fragment instanceof PermissionFragment) {
            ((PermissionFragment) fragment).resetGuard();
        }
    }

    private TextView tv_password_type_value;
    private View rl_random_keyword;
    private SwitchButton cb_random_keyword;

    private View rl_pattern_hidden;
    private SwitchButton cb_pattern_hidden;

    private KevinScrollView scrollView;

    /**
     * Read by onSaveInstanceState; valid only after initViews has assigned scrollView.
     */
    public int getScrollPosition() {
        return scrollView.getScrollY();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    private View special_permission_layout;

    /**
     * Kept so a second tap on the permission row can finish the dialog already showing before
     * replacing it, and so refreshLockFragment can refresh it after a return from system settings.
     */
    private PermissionDialog accessibilityDialog;
    /**
     * Each launcher has its own result handler: pinFour, pinSix and pattern set the matching
     * password model, and accessibility refreshes the permission dialogs.
     */
    private ActivityResultLauncher<Intent> pinFourLauncher;
    private ActivityResultLauncher<Intent> pinSixLauncher;
    private ActivityResultLauncher<Intent> patternLauncher;
    private ActivityResultLauncher<Intent> accessibilityLauncher;


    private AppCompatImageView hide_app_lock_value_icon;
    private TextView hide_app_lock_value_text;

    /**
     * Mirrors VipManager.isNotificationEnabled() on each onResume; a tap on its row opens the
     * system notification settings rather than flipping it.
     */
    private SwitchButton cb_notification_bar_status;

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Launchers are registered here, before the fragment starts, because AndroidX does not
        // allow registerForActivityResult after the STARTED state. onDestroyView unregisters each
        // of them.
        pinFourLauncher = registerForActivityResult(new StartActivityForResult(),
                this::onPinFourResult);

        pinSixLauncher = registerForActivityResult(new StartActivityForResult(),
                this::onPinSixResult);

        patternLauncher = registerForActivityResult(new StartActivityForResult(),
                this::onPatternResult);

        accessibilityLauncher = registerForActivityResult(new StartActivityForResult(),
                this::onAccessibilityResult);

        scrollView = view.findViewById(R.id.kev_scroll_view);
        // Scrolling is deferred to onGlobalLayout so the saved offset is applied after the content
        // has been laid out; the listener is removed in onDestroyView.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        restoreScrollPosition(savedInstanceState);

        special_permission_layout = view.findViewById(R.id.special_permission_layout);
        special_permission_layout.setOnClickListener(this);

        view.findViewById(R.id.setting_password_type).setOnClickListener(this);
        tv_password_type_value = view.findViewById(R.id.setting_password_type_value);

        rl_random_keyword = view.findViewById(R.id.random_keyword);
        rl_random_keyword.setOnClickListener(this);
        cb_random_keyword = view.findViewById(R.id.random_keyword_cb);
        cb_random_keyword.setClickable(false);

        rl_pattern_hidden = view.findViewById(R.id.hide_pattern_layout);
        rl_pattern_hidden.setOnClickListener(this);
        cb_pattern_hidden = view.findViewById(R.id.hide_pattern_cb);
        cb_pattern_hidden.setClickable(false);

        View rl_fingerPrint = view.findViewById(R.id.finger_print_layout);
        // The fingerprint row is hidden when FingerprintManager reports the feature unavailable,
        // and the biometric row below is hidden unless BiometricHelper reports support.
        rl_fingerPrint.setVisibility(FingerprintManager.getInstance().isAvailable() ? View.VISIBLE : View.GONE);
        rl_fingerPrint.setOnClickListener(this);
        cb_finger_print = view.findViewById(R.id.finger_print_cb);
        cb_finger_print.setClickable(false);
        finger_print_hot = view.findViewById(R.id.finger_print_hot);
        finger_print_hot.setVisibility(AppLockPreferences.getInstance().isFingerprintHotEnabled() ? View.VISIBLE : View.GONE);
        View rl_biometric = view.findViewById(R.id.biometric_layout);
        rl_biometric.setVisibility(BiometricHelper.getInstance().isSupported() ? View.VISIBLE : View.GONE);
        rl_biometric.setOnClickListener(this);
        cb_biometric = view.findViewById(R.id.biometric_cb);
        cb_biometric.setClickable(false);

        view.findViewById(R.id.change_password_rl).setOnClickListener(this);
        view.findViewById(R.id.password_hint).setOnClickListener(this);
        view.findViewById(R.id.security_question_rl).setOnClickListener(this);
        view.findViewById(R.id.app_lock_enable_layout).setOnClickListener(this);
        TextView app_lock_enable_describe = view.findViewById(R.id.app_lock_enable_describe);
        // The description string takes the app name as its format argument, so the text stays in
        // step with R.string.app_locker_name.
        app_lock_enable_describe.setText(String.format(getResources().getString(R.string.app_lock_describe),
                getResources().getString(R.string.app_locker_name)));
        cb_app_lock_enable = view.findViewById(R.id.app_lock_enable_cb);
        cb_app_lock_enable.setClickable(false);
        view.findViewById(R.id.new_app_layout).setOnClickListener(this);
        cb_new_app = view.findViewById(R.id.new_app_cb);
        cb_new_app.setClickable(false);
        View rl_display_app_locke_on_unlock = view.findViewById(R.id.display_app_locke_on_unlock_layout);
        rl_display_app_locke_on_unlock.setOnClickListener(this);
        // This row is always hidden here, yet its switch is still synced from
        // isDisplayAppLockerOnUnlock in onResume and restoreDefaults.
        rl_display_app_locke_on_unlock.setVisibility(View.GONE);
        cb_display_app_locke_on_unlock = view.findViewById(R.id.display_app_locke_on_unlock_cb);
        cb_display_app_locke_on_unlock.setClickable(false);
        view.findViewById(R.id.vibration_when_layout).setOnClickListener(this);
        cb_vibration_when = view.findViewById(R.id.vibration_when_cb);
        cb_vibration_when.setClickable(false);

        view.findViewById(R.id.setting_re_lock_setting).setOnClickListener(this);
        tv_setting_re_lock_setting_value = view.findViewById(R.id.setting_re_lock_setting_value);
        view.findViewById(R.id.hide_app_lock_rl).setOnClickListener(this);
        hide_app_lock_value_text = view.findViewById(R.id.hide_app_lock_value_text);
        hide_app_lock_value_icon = view.findViewById(R.id.hide_app_lock_value_icon);

        View layout_notification_bar_status = view.findViewById(R.id.notification_bar_status_layout);
        // Unlike the other optional rows this one is forced visible on every device.
        layout_notification_bar_status.setVisibility(View.VISIBLE);
        layout_notification_bar_status.setOnClickListener(this);
        cb_notification_bar_status = view.findViewById(R.id.notification_bar_status_layout_cb);
        cb_notification_bar_status.setClickable(false);

        view.findViewById(R.id.uninstall_protection_layout).setOnClickListener(this);
        cb_unistall_protection = view.findViewById(R.id.uninstall_protection_cb);
        cb_unistall_protection.setClickable(false);

        view.findViewById(R.id.battery_saver_layout).setOnClickListener(this);
        cb_battery_saver = view.findViewById(R.id.battery_saver_cb);
        cb_battery_saver.setClickable(false);

        backgound_start_permission_rl = view.findViewById(R.id.background_start_permission_layout);
        backgound_start_permission_rl.setOnClickListener(this);

        view.findViewById(R.id.unlock_animation_layout).setOnClickListener(this);
        view.findViewById(R.id.alert_in_incorrect).setOnClickListener(this);

        view.findViewById(R.id.use_english_layout).setOnClickListener(this);
        cb_use_english = view.findViewById(R.id.use_english_cb);
        cb_use_english.setClickable(false);

        view.findViewById(R.id.hide_update_reminder).setOnClickListener(this);
        cb_hide_update_reminder = view.findViewById(R.id.hide_update_reminder_cb);
        cb_hide_update_reminder.setClickable(false);
        view.findViewById(R.id.app_update_new).setOnClickListener(this);
        app_update_new_flag = view.findViewById(R.id.app_update_new_flag);
        // The callback only toggles the new-version badge; the row's tap goes to RateManager
        // whatever the result.
        UpdateManager.getInstance().checkUpdate(activity, event
                -> app_update_new_flag.setVisibility(event.isNew() ? View.VISIBLE : View.GONE));

        rl_remove_ads = view.findViewById(R.id.remove_ads);
        rl_remove_ads.setOnClickListener(this);

        view.findViewById(R.id.manage_subscription).setOnClickListener(this);

        view.findViewById(R.id.restore_default_settings).setOnClickListener(this);

        View hot_app_layout = view.findViewById(R.id.hot_app_rl);
        // Visible only when HotAppManager's config is enabled; checked once per view creation, not
        // on resume.
        hot_app_layout.setVisibility(HotAppManager.getInstance().getConfig().isEnabled() ? View.VISIBLE : View.GONE);
        hot_app_layout.setOnClickListener(this);

        view.findViewById(R.id.rate_for_us_rl).setOnClickListener(this);
        view.findViewById(R.id.privacy_policy_rl).setOnClickListener(this);
        // First sync of switches and the special-permission row, then the device-admin
        // subscription that onDestroyView removes.
        refreshSwitches();
        refreshSpecialPermission();
        DeviceAdminManager.getInstance().addListener(this);
    }

    /**
     * Reached only after ALPasswordActivity verifies the current password. Only a result of RESULT_OK
     * switches the model; 1000 is shown as the 4-digit PIN in refreshPasswordType.
     */
    private void onPinFourResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            LockThemeManager.setPasswordModel(1000);
            refreshPasswordType();
        }
    }

    private void onPinSixResult(ActivityResult result) {
        // Same flow as the 4-digit handler; 3000 is the model refreshPasswordType shows as the
        // 6-digit PIN.
        if (result.getResultCode() == Activity.RESULT_OK) {
            LockThemeManager.setPasswordModel(3000);
            refreshPasswordType();
        }
    }

    private void onPatternResult(ActivityResult result) {
        // Same flow again; 2000 is the model refreshPasswordType shows as the pattern lock.
        if (result.getResultCode() == Activity.RESULT_OK) {
            LockThemeManager.setPasswordModel(2000);
            refreshPasswordType();
        }
    }

    private void onAccessibilityResult(ActivityResult result) {
        // 从辅助功能设置界面返回后刷新
        LockManager.getInstance().setScreenOff(false);
        refreshLockFragment();
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the tapped row's id. Throughout, DialogFactory.isPopupStyle picks between
        // the popup dialog or fragment classes and the older dialog classes.
        int id = v.getId();
        if (id == R.id.hide_app_lock_rl) {
            startActivity(new Intent(activity, HideAppLockActivity.class));
        } else if (id == R.id.special_permission_layout) {
            if (DialogFactory.isPopupStyle) {
                PermissionFragment.show(activity, dialog -> {
                }, true);
            } else {
                // A permission dialog already on screen is finished before a new one is built, so
                // two never stack.
                if (accessibilityDialog != null && accessibilityDialog.isShowing()) {
                    accessibilityDialog.onGuardFinished();
                }
                accessibilityDialog = new PermissionDialog((BaseLockActivity) activity) {
                    @Override
                    public boolean isHideable() {
                        // Overriding isHideable to true is the only change from the base
                        // PermissionDialog.
                        return true;
                    }
                };
                accessibilityDialog.show();
            }

        } else if (id == R.id.setting_password_type) {
            PopupDialogs.showPasswordTypeDialog(activity, new ListPickerDialog.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(int which) {
                    // Choice 0 is the pattern, 1 the 4-digit PIN and 2 the 6-digit PIN. Picking
                    // the current model does nothing. If no password of the chosen kind is stored,
                    // ALPasswordActivity is started to create one and the model is not changed
                    // here. Otherwise the current password is verified through the matching
                    // launcher, whose handler switches the model.
                    int oldModel = LockThemeManager.getPasswordModelValue();
                    Intent intent = null;
                    String passwordTypeStr;
                    ActivityResultLauncher<Intent> launcher = null;
                    switch (which) {
                        case 0:
                            //图案锁
                            passwordTypeStr = "setting_pattern";
                            // For example, with model 2000 already active, picking pattern returns
                            // at once and the dismiss listener just redraws the same label.
                            if (oldModel == 2000) {
                                return;
                            }
                            if (TextUtils.isEmpty(AppLockPreferences.getInstance().getSavePatternPassword())) {
                                ALPasswordActivity.start(activity, passwordTypeStr);
                                return;
                            }
                            intent = new Intent(activity, ALPasswordActivity.class);
                            intent.putExtra("key_operation", "verify_pattern_password");
                            launcher = patternLauncher;
                            break;
                        case 1:
                            // 4 位数字密码
                            passwordTypeStr = "setting_number_4";
                            if (oldModel == 1000) {
                                return;
                            }
                            if (TextUtils.isEmpty(AppLockPreferences.getInstance().getSaveNumberPassword())) {
                                ALPasswordActivity.start(activity, passwordTypeStr);
                                return;
                            }
                            intent = new Intent(activity, ALPasswordActivity.class);
                            intent.putExtra("key_operation", "verify_number_4_password");
                            launcher = pinFourLauncher;
                            break;
                        case 2:
                            // 6 位数字密码
                            passwordTypeStr = "setting_number_6";
                            if (oldModel == 3000) {
                                return;
                            }
                            if (TextUtils.isEmpty(AppLockPreferences.getInstance().getSaveNumberPassword6())) {
                                ALPasswordActivity.start(activity, passwordTypeStr);
                                return;
                            }
                            intent = new Intent(activity, ALPasswordActivity.class);
                            intent.putExtra("key_operation", "verify_number_6_password");
                            launcher = pinSixLauncher;
                            break;
                        default:
                            return;
                    }
                    // launcher is non-null here because every case that reaches break assigns it,
                    // and the default case returns.
                    launcher.launch(intent);
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on every dismissal, including when a launcher will change the model
                    // later; the result handlers redraw the label again once they do.
                    refreshPasswordType();
                }
            });
        } else if (id == R.id.random_keyword) {
            // The switch is flipped first and its new state is then stored, so the preference
            // always equals what the switch shows.
            cb_random_keyword.setChecked(!cb_random_keyword.isChecked(), true);
            AppLockPreferences.getInstance().putBoolean("random_keyboard", cb_random_keyword.isChecked());
        } else if (id == R.id.hide_pattern_layout) {
            cb_pattern_hidden.setChecked(!cb_pattern_hidden.isChecked(), true);
            AppLockPreferences.getInstance().putBoolean("save_hide_line", cb_pattern_hidden.isChecked());
        } else if (id == R.id.change_password_rl) {
            // The change-password and security-question rows open the same ALPasswordActivity,
            // differing only in the operation string.
            ALPasswordActivity.start(activity, "modify_password");
        } else if (id == R.id.password_hint) {
            PasswordHintActivity.start(activity);
        } else if (id == R.id.security_question_rl) {
            ALPasswordActivity.start(activity, "setting_secret_guard");
        } else if (id == R.id.finger_print_layout) {
            // The badge is cleared before the availability check, so even a device without
            // fingerprint support loses it on the first tap.
            AppLockPreferences.getInstance().setFingerprintHotEnabled(false);
            finger_print_hot.setVisibility(View.GONE);
            if (!FingerprintManager.getInstance().isAvailable()) {
                ToastUtils.show(activity, activity.getResources().getString(R.string.not_support_finger_remind));
                return;
            }
            // Turning off takes effect at once. Turning on is immediate only when fingerprints are
            // enrolled; otherwise a setup dialog runs and the switch is re-read from
            // FingerprintManager when it closes.
            if (cb_finger_print.isChecked()) {
                AppLockPreferences.getInstance().putBoolean("save_fingerprint_model", false);
                cb_finger_print.setChecked(false, true);
            } else {
                if (FingerprintManager.getInstance().hasEnrolledFingerprints()) {
                    AppLockPreferences.getInstance().putBoolean("save_fingerprint_model", true);
                    cb_finger_print.setChecked(true, true);
                } else if (DialogFactory.isPopupStyle) {
                    FingerprintSetupDialog.show(activity, dialog -> {
                        boolean enabled = FingerprintManager.getInstance().isEnabled();
                        cb_finger_print.setChecked(enabled, false);
                    });
                } else {
                    fingerprintSetupHelper = new FingerprintSetupHelper(activity);
                    fingerprintSetupHelper.setOnDismissListener(dialog -> onFingerPrintDialogDismiss(dialog));
                    fingerprintSetupHelper.show();
                }
            }
        } else if (id == R.id.biometric_layout) {
            // Off is written directly. On goes through a dialog, and the switch then mirrors
            // BiometricHelper.isEnabled(), so a cancelled dialog leaves it off.
            if (cb_biometric.isChecked()) {
                AppLockPreferences.getInstance().setBiometricEnabled(false);
                cb_biometric.setChecked(false, true);
            } else {
                if (DialogFactory.isPopupStyle) {
                    BiometricDialog2.show(activity, dialog -> cb_biometric.setChecked(BiometricHelper.getInstance().isEnabled(), false));
                } else {
                    BiometricDialog biometricDialog = new BiometricDialog(activity);
                    biometricDialog.setDismissListener(dialog -> cb_biometric.setChecked(BiometricHelper.getInstance().isEnabled(), false));
                    biometricDialog.show();
                }
            }
        } else if (id == R.id.app_lock_enable_layout) {
            // The lock flag follows the flipped switch. When notification permission is missing it
            // is requested and the status notification is left alone; otherwise the notification
            // is cancelled while the lock is on and shown while it is off.
            cb_app_lock_enable.setChecked(!cb_app_lock_enable.isChecked(), true);
            LockManager.getInstance().setLockEnabled(cb_app_lock_enable.isChecked());
            if (!VipManager.isNotificationEnabled()) {
                VipManager.requestNotificationPermission(activity);
            } else {
                if (LockManager.getInstance().isLockEnabled()) {
                    NotificationHelper.cancelEnableNotification(activity);
                } else {
                    NotificationHelper.showEnableNotification(activity);
                }
            }
        } else if (id == R.id.new_app_layout) {
            // Turning off is written directly. Turning on goes through a dialog, and on dismissal
            // the switch re-reads "save_new_app_lock" with default true, the same default
            // refreshSwitches uses.
            if (cb_new_app.isChecked()) {
                cb_new_app.setChecked(false, true);
                AppLockPreferences.getInstance().putBoolean("save_new_app_lock", false);
            } else {
                if (DialogFactory.isPopupStyle) {
                    NewAppRemindDialog.show(activity, dialog -> cb_new_app.setChecked(AppLockPreferences.getInstance().getBoolean("save_new_app_lock", true), false));
                } else {
                    PopupDialogs.showNewAppDialog(activity, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cb_new_app.setChecked(AppLockPreferences.getInstance().getBoolean("save_new_app_lock", true), false);
                        }
                    });
                }
            }

        } else if (id == R.id.display_app_locke_on_unlock_layout) {
            cb_display_app_locke_on_unlock.setChecked(!cb_display_app_locke_on_unlock.isChecked(), true);
            AppLockPreferences.getInstance().setDisplayAppLockerOnUnlock(cb_display_app_locke_on_unlock.isChecked());
        } else if (id == R.id.vibration_when_layout) {
            cb_vibration_when.setChecked(!cb_vibration_when.isChecked(), true);
            AppLockPreferences.getInstance().putBoolean("save_open_vibration", cb_vibration_when.isChecked());

        } else if (id == R.id.setting_re_lock_setting) {
            PopupDialogs.showRelockDialog(activity, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    refreshReLockSetting();
                }
            });

        } else if (id == R.id.notification_bar_status_layout) {
            VipManager.openNotificationSettings(activity);
        } else if (id == R.id.uninstall_protection_layout) {
            if (DialogFactory.isPopupStyle) {
                // Both dialog styles get the current switch state; the switch itself changes only
                // when DeviceAdminManager reports a change through onAdminChanged, or on resume.
                UninstallProtectionDialog.launch(activity, cb_unistall_protection.isChecked());
            } else {
                PopupDialogs.showUninstallProtectionDialog(activity, cb_unistall_protection.isChecked());
            }
        } else if (id == R.id.battery_saver_layout) {
            // The switch mirrors CustomAccessibilityService.isEnabled(). When it is on, a tap goes
            // straight to accessibility settings; when it is off, a prompt comes first.
            if (cb_battery_saver.isChecked()) {
                openAccessibilitySettings();
            } else if (DialogFactory.isPopupStyle) {
                BatterySaverPromptDialog.launch(activity);
            } else {
                new BatterySaverDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes all open dialogs, opens accessibility settings through the
                        // launcher, then starts the guide activity on top of the settings screen.
                        DialogManager.dismissAll();
                        openAccessibilitySettings();
                        PermissionEnableGuideActivity.start(activity);
                    }
                }).show();
            }
        } else if (id == R.id.background_start_permission_layout) {
            try {
                Intent intent = new Intent();
                // A vendor permission-editor action with this package name passed as an extra. Any
                // exception, including no activity handling the action, is caught, so the tap then
                // does nothing.
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("extra_pkgname", activity.getPackageName());
                // Started on the host activity with request code 101, so any result goes to the
                // activity, not to this fragment's launchers.
                activity.startActivityForResult(intent, 101);
            } catch (Exception exception) {
            }
        } else if (id == R.id.unlock_animation_layout) {
            UnlockAnimationActivity.start(activity);
        } else if (id == R.id.alert_in_incorrect) {
            AlertInIncorrectActivity.start(activity);
        } else if (id == R.id.use_english_layout) {
            cb_use_english.setChecked(!cb_use_english.isChecked(), true);
            // The preference is stored before LocaleHelper.onActivityResume, so the language change
            // sees the new value.
            AppLockPreferences.getInstance().putBoolean("save_use_english", cb_use_english.isChecked());
            // The language change is applied at once to the current activity through the same call
            // used on activity resume.
            LocaleHelper
                    .onActivityResume(activity);
        } else if (id == R.id.hide_update_reminder) {
            cb_hide_update_reminder.setChecked(!cb_hide_update_reminder.isChecked(), true);
            UpdateManager.getInstance().setReminderHidden(cb_hide_update_reminder.isChecked());
        } else if (id == R.id.app_update_new) {
            // The update row and the rate row both open the same RateManager flow.
            RateManager.getInstance().rate(activity);
        } else if (id == R.id.remove_ads) {
            RemoveAdsActivity.start(activity, false);
        } else if (id == R.id.manage_subscription) {
            startActivity(new Intent(activity, SubscriptionManagerActivity.class));
        } else if (id == R.id.restore_default_settings) {
            // Only shows a confirmation dialog; the settings change in its confirm listener.
            restoreDefaults();
        } else if (id == R.id.hot_app_rl) {
            HotAppManager.getInstance().show(activity);
        } else if (id == R.id.rate_for_us_rl) {
            RateManager.getInstance().rate(activity);
        } else if (id == R.id.privacy_policy_rl) {
            // The policy page loads one of two bundled HTML assets, with owner and contact taken
            // from AppConfig.
            PrivacyPolicyActivity.open(activity, new PolicyPageBuilder()
                    .setAssetPath("AppPrivacy.html")
                    .setAssetPathCn("AppPrivacy_cn.html")
                    .setOwner(AppConfig.getPrivacyOwner())
                    .setContact(AppConfig.getPrivacyContact())
                    .setBackgroundColor(Color.WHITE)
                    .setTitleColor(0xDE000000)
                    .setTitle(getString(R.string.setting_privacy_policy)));
        }
    }

    private void restoreDefaults() {
        // Cancel just closes the dialog; nothing is changed unless confirm is pressed.
        CustomDialog.Builder builder = PopupDialogs.createDialog(activity);
        builder.title = activity.getString(R.string.restore_default_settings);
        builder.cancelText = activity.getString(R.string.cancel);
        builder.confirmText = activity.getString(R.string.confirm);
        builder.confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppLockPreferences.getInstance().clearLegacyPreferences();
                // The password type is kept: it is the one whose password is stored.
                LockThemeManager.setPasswordModel(LockThemeManager.getPasswordModelValue());
                // Lock type 0 is the mode refreshReLockSetting labels with setting_re_lock_after;
                // the incorrect-attempt alert is turned off with index 0 and limit 3.
                LockManager.getInstance().setLockEnabled(true);
                LockManager.getInstance().setLockType(0);
                AlertInIncorrectManager.getInstance().setEnabled(false);
                AlertInIncorrectManager.getInstance().setIndex(0);
                AlertInIncorrectManager.getInstance().setLimit(3);
                UpdateManager.getInstance().setReminderHidden(false);
                // After the stored values are reset, every view that shows them is redrawn,
                // including the rows onResume normally updates.
                refreshSwitches();
                refreshPasswordType();
                backgound_start_permission_rl.setVisibility(VipManager.hasBackgroundStartPermission() ? View.GONE : View.VISIBLE);
                cb_display_app_locke_on_unlock.setChecked(AppLockPreferences.getInstance().isDisplayAppLockerOnUnlock(), false);
                // Reapplied last so the UI language follows whatever the language preference now
                // holds.
                LocaleHelper.onActivityResume(activity);
            }
        };
        CustomDialog.show(activity, builder);
    }

    private void refreshAppIcon() {
        // Falls back to AppLockHelper.DEFAULT_ALIAS when no alias is stored; the alias string
        // picks both the name and icon resources shown in the hide-app row.
        String hideIcon = AppLockPreferences.getInstance()
                .getString("save_app_icon_string", AppLockHelper.DEFAULT_ALIAS);
        hide_app_lock_value_text.setText(AppLockHelper.getAppNameRes(hideIcon));
        hide_app_lock_value_icon.setImageResource(AppLockHelper.getIconRes(hideIcon));
    }

    /**
     * Mode 0 and mode 1 show fixed labels. Mode 2 treats getRelockDelay() as seconds, e.g. 3725
     * gives 1 hour, 2 minutes, 5 seconds. Zero parts are skipped, so 0 gives empty text. Any other
     * mode leaves the label unchanged.
     */
    public void refreshReLockSetting() {
        // Also called from refreshSwitches and from the re-lock dialog's dismiss listener, so the
        // label follows each change.
        int reLockValue = LockManager.getInstance().getLockType();
        switch (reLockValue) {
            case 0:
                tv_setting_re_lock_setting_value.setText(R.string.setting_re_lock_after);
                break;
            case 2:
                long timeValue = LockManager.getInstance().getRelockDelay();
                long hour, minute, second;
                // Integer division splits the seconds; for 90 the result is hour 0, minute 1,
                // second 30, so only the minute and second parts are appended.
                hour = timeValue / (60 * 60);
                minute = timeValue % (60 * 60) / 60;
                second = timeValue % 60;
                StringBuilder text = new StringBuilder();
                if (hour > 0) {
                    text.append(hour).append(this.getResources().getString(R.string.hour_unit));
                }
                if (minute > 0) {
                    text.append(" ").append(minute).append(this.getResources().getString(R.string.minute_unit));
                }
                if (second > 0) {
                    text.append(" ").append(second).append(this.getResources().getString(R.string.second_unit));
                }
                tv_setting_re_lock_setting_value.setText(text);
                break;
            case 1:
                tv_setting_re_lock_setting_value.setText(R.string.setting_re_lock_after_screen);
                break;
        }
    }

    public void refreshSpecialPermission() {
        // The row is hidden only when SpecialPermissionHelper does not force it and the app
        // already ignores battery optimizations; in this class only initViews calls this.
        boolean permissionsGranted = !SpecialPermissionHelper.shouldAlwaysShow()
                && BatteryOptimizationUtils.isAppIgnoringBatteryOptimizations(activity);
        special_permission_layout.setVisibility(permissionsGranted ? View.GONE : View.VISIBLE);
    }

    /**
     * Uses the launcher instead of startActivity so that returning triggers onAccessibilityResult;
     * it must run between initViews and onDestroyView, while the launcher is registered.
     */
    public void openAccessibilitySettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        accessibilityLauncher.launch(intent);
    }

    private void refreshPasswordType() {
        // The pattern model shows the hide-pattern row and hides the random keyboard row; both PIN
        // models do the reverse. An unknown value leaves the label and rows as they are.
        int type = LockThemeManager.getPasswordModelValue();
        switch (type) {
            case 2000:
                tv_password_type_value.setText(R.string.theme_pattern);
                rl_random_keyword.setVisibility(View.GONE);
                rl_pattern_hidden.setVisibility(View.VISIBLE);
                break;
            case 1000:
                tv_password_type_value.setText(R.string.digit_pin_4);
                rl_random_keyword.setVisibility(View.VISIBLE);
                rl_pattern_hidden.setVisibility(View.GONE);
                break;
            case 3000:
                tv_password_type_value.setText(R.string.digit_pin_6);
                rl_random_keyword.setVisibility(View.VISIBLE);
                rl_pattern_hidden.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Called by DeviceAdminManager when admin state changes and from onResume, since admin can be
     * granted or revoked in system settings while the screen is away.
     */
    @Override
    public void onAdminChanged() {
        cb_unistall_protection.setChecked(DeviceAdminManager.getInstance().isAdminActive(), false);
    }

    @Override
    public void onDestroyView() {
        // Undoes each registration made in initViews, so the singleton no longer calls into a
        // fragment whose views are gone, before the base class tears down the view.
        accessibilityLauncher.unregister();
        pinFourLauncher.unregister();
        pinSixLauncher.unregister();
        patternLauncher.unregister();
        DeviceAdminManager.getInstance().removeListener(this);
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDestroyView();
    }

    /**
     * An EventBus subscriber delivered on the main thread, so it may touch views and start
     * activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PermissionEvent event) {
        // Opens accessibility settings through the launcher, then starts a guide on top:
        // AccessibilitySettingsGuideActivity when any of the three DeviceChecker checks matches,
        // PermissionEnableGuideActivity otherwise.
        openAccessibilitySettings();
        if (!(DeviceChecker.isMiui() || DeviceChecker.isHuawei() || DeviceChecker.isOppo())) {
            PermissionEnableGuideActivity.start(activity);
        } else {
            AccessibilitySettingsGuideActivity.showGuide(activity);
        }
    }

    /**
     * -1 means no scroll is pending; any other value is a Y offset that the next layout pass
     * applies once.
     */
    private int pendingScrollTo = -1;

    @Override
    public void onGlobalLayout() {
        // Reset after use so later layout passes, such as rows changing visibility, do not pull
        // the view back to the saved offset.
        if (pendingScrollTo != -1) {
            scrollView.scrollTo(0, pendingScrollTo);
            pendingScrollTo = -1;
        }

    }

    @Override
    public void onResume() {
        // Re-reads state that the user may have changed in system screens or other activities
        // while this one was paused.
        super.onResume();
        refreshAppIcon();
        refreshPasswordType();
        backgound_start_permission_rl.setVisibility(VipManager.hasBackgroundStartPermission() ? View.GONE : View.VISIBLE);
        cb_display_app_locke_on_unlock.setChecked(AppLockPreferences.getInstance().isDisplayAppLockerOnUnlock(), false);
        cb_notification_bar_status.setChecked(VipManager.isNotificationEnabled(), false);
        cb_battery_saver.setChecked(CustomAccessibilityService.isEnabled(), false);
        onAdminChanged();
        // A fingerprint setup dialog still open when the screen comes back is closed here.
        if (fingerprintSetupHelper != null && fingerprintSetupHelper.isShowing()) {
            fingerprintSetupHelper.dismiss();
        }
        // Syncs the biometric switch without the tap animation, which also covers a biometric
        // dialog cancelled elsewhere.
        cb_biometric.setChecked(BiometricHelper.getInstance().isEnabled(), false);
        rl_remove_ads.setVisibility(AppStateManager.isAdEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "ScrollTo" key that restoreScrollPosition reads.
        outState.putInt("ScrollTo", getScrollPosition());
    }

    private void restoreScrollPosition(Bundle savedInstanceState) {
        // Saved state wins. The assignment inside the condition sets pendingScrollTo, and
        // arguments are consulted only when there is no saved state or its "ScrollTo" is missing
        // or -1. For example, a saved 480 skips the arguments, and onGlobalLayout then scrolls to
        // 480.
        if (savedInstanceState == null || (pendingScrollTo = savedInstanceState.getInt("ScrollTo", -1)) == -1) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                pendingScrollTo = bundle.getInt("ScrollTo", -1);
            }
        }
    }

    private void onFingerPrintDialogDismiss(DialogInterface dialog) {
        // Called as the old-style setup helper's dismiss listener; the switch mirrors
        // FingerprintManager.isEnabled(), so closing without enrolling leaves it off.
        boolean enabled = FingerprintManager.getInstance().isEnabled();
        cb_finger_print.setChecked(enabled, true);
    }

}
