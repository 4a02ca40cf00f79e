/*
 * Builds the protection checklist shown to the user and reports whether every check passes.
 * getAllItems runs three groups: permissions, core protection and security settings. Each fill
 * method adds a first row for the group, then its item rows, and each add method puts a row into
 * an incomplete or a complete list so that failing rows come first within the group. Whole groups
 * are ordered the same way, using the aggregate checks that isAllSet also uses. Each row is an
 * anonymous ProtectionItem whose isProtected re-runs its check live and whose onItemClick starts
 * that row's setup flow. DisplayMode.getMode() == 2 changes row order and some icons.
 */
package app.applock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.lock.DeviceAdminManager;
import app.lock.LockManager;
import app.lock.dialog.BatterySaverDialog;
import app.lock.dialog.BatterySaverPromptDialog;
import app.lock.dialog.FingerprintSetupDialog;
import app.lock.dialog.FingerprintSetupHelper;
import app.lock.dialog.UninstallProtectionDialog;
import com.prisario.lock.activity.ALPasswordActivity;
import com.prisario.lock.activity.AccessibilitySettingsGuideActivity;
import com.prisario.lock.activity.PasswordHintActivity;
import com.prisario.lock.activity.PermissionEnableGuideActivity;
import com.prisario.lock.module.service.CustomAccessibilityService;

import java.util.ArrayList;
import java.util.List;

import util.ActivityStack;
import util.DeviceChecker;
import app.ui.DialogFactory;
import customdialog.DialogManager;
import permission.OverlayPermissionChecker;
import entity.AppInfo2;
import model.ProtectionItem;
import fingerprint.FingerprintManager;

import locker.app.safe.applocker.R;

/**
 * 保护检测工具类
 */
public class RiskChecklist {

    // ------------------------------------------------------------------
    // 公共入口
    // ------------------------------------------------------------------

    /**
     * 是否全部权限 + 全部保护已就绪
     */
    public static boolean isAllSet() {
        // Short-circuits left to right. These are the same three predicates getAllItems uses to
        // place groups, so this is true exactly when every group lands in the complete part of the
        // list.
        return isPermissionsGranted() && isCoreProtectionEnabled() && isSecurityConfigured();
    }

    /**
     * 生成完整的待检测列表（先未完成，后已完成）
     */
    public static List<ProtectionItem> getAllItems() {
        // Whole groups, first row included, go into risksNo or risksYes. For example, with
        // permissions granted but core protection and security not set, the result is the core
        // group, then the security group, then the permissions group.
        final List<ProtectionItem> list = new ArrayList<>();
        final List<ProtectionItem> risksNo = new ArrayList<>();
        final List<ProtectionItem> risksYes = new ArrayList<>();

        // ---- 权限组 ----------------------------------------------------
        if (isPermissionsGranted()) {
            fillPermissionItems(risksYes);
        } else {
            fillPermissionItems(risksNo);
        }

        // ---- 保护组 ----------------------------------------------------
        if (isCoreProtectionEnabled()) {
            fillRiskItems(risksYes);
        } else {
            fillRiskItems(risksNo);
        }

        // ---- 安全设置 --------------------------------------------------
        if (isSecurityConfigured()) {
            fillSecurityItems(risksYes);
        } else {
            fillSecurityItems(risksNo);
        }

        list.addAll(risksNo);
        list.addAll(risksYes);
        return list;
    }

    // ------------------------------------------------------------------
    // 权限组
    // ------------------------------------------------------------------

    public static boolean isPermissionsGranted() {
        // All four must hold. The auto start part is a stored preference flag read from
        // AppLockPreferences, not a system query.
        return VipManager.hasUsageStatsPermission()
                && VipManager.hasOverlayPermission()
                && BatteryOptimizationUtils.isBatteryOptimizationIgnored()
                && AppLockPreferences.getInstance().isRiskReminderAutoStart();
    }

    public static void fillPermissionItems(final List<ProtectionItem> list) {
        // The group's first row is added before the two buckets, so it stays on top however the
        // item rows below are sorted.
        list.add(new ProtectionItem(0, 0, PermissionStringIds.getFunctionPermissions(), 0));

        final List<ProtectionItem> risksNo = new ArrayList<>();
        final List<ProtectionItem> risksYes = new ArrayList<>();

        // Mode 2 swaps the usage access and overlay rows. The protected apps and auto start rows
        // always follow in that order.
        if (DisplayMode.getMode() != 2) {
            addUsageStatsItem(risksYes, risksNo);
            addOverlayItem(risksYes, risksNo);
        } else {
            addOverlayItem(risksYes, risksNo);
            addUsageStatsItem(risksYes, risksNo);
        }
        addProtectedAppsItem(risksYes, risksNo);
        addAutoStartItem(risksYes, risksNo);

        // Within the group, failing rows precede passing ones. If only overlay is missing, it
        // comes right after the first row, ahead of usage access.
        list.addAll(risksNo);
        list.addAll(risksYes);
    }

    public static void addUsageStatsItem(final List<ProtectionItem> risksYes, final List<ProtectionItem> risksNo) {
        // isProtected re-checks the permission each time it is called. Bucket placement below is
        // decided once, when the list is built, so the row's position only changes when the list
        // is rebuilt.
        final ProtectionItem item = new ProtectionItem(1) {
            @Override
            public boolean isProtected() {
                return VipManager.hasUsageStatsPermission();
            }

            @Override
            public void onItemClick(Context context) {
                // With a non-Activity context the click does nothing.
                if (context instanceof Activity) {
                    AppLockHelper.requestUsageAccess((Activity) context);
                }
            }
        };
        item.setIconRes(R.drawable.ic_risk_accessing_usage_states);
        item.setTitleRes(PermissionStringIds.getDialogAppPermission());
        // The description string is formatted with the app locker name as its argument. It relies
        // on getContext() returning a usable context.
        item.setDescription(getContext().getResources().getString(PermissionStringIds.getDialogAppPermissionDescribe(), getContext().getResources().getString(R.string.app_locker_name)));

        if (VipManager.hasUsageStatsPermission()) {
            risksYes.add(item);
        } else {
            risksNo.add(item);
        }
    }

    public static void addOverlayItem(final List<ProtectionItem> risksYes, final List<ProtectionItem> risksNo) {
        final ProtectionItem item = new ProtectionItem(1) {
            @Override
            public boolean isProtected() {
                return VipManager.hasOverlayPermission();
            }

            @Override
            public void onItemClick(Context context) {
                if (context instanceof Activity) {
                    // The permission request is issued first, then the guide activity is started
                    // from the same activity.
                    OverlayPermissionChecker.requestPermission((Activity) context);
                    PermissionEnableGuideActivity.start((Activity) context);
                }
            }
        };
        item.setIconRes(R.drawable.ic_risk_over_other_apps);
        item.setTitleRes(PermissionStringIds.getAppOverPermission());
        item.setDescription(getContext().getResources().getString(PermissionStringIds.getAppOverPermissionDescribe(), getContext().getResources().getString(R.string.app_locker_name)));

        if (VipManager.hasOverlayPermission()) {
            risksYes.add(item);
        } else {
            risksNo.add(item);
        }
    }

    public static void addProtectedAppsItem(final List<ProtectionItem> risksYes, final List<ProtectionItem> risksNo) {
        final ProtectionItem item = new ProtectionItem(1) {
            @Override
            public boolean isProtected() {
                return BatteryOptimizationUtils.isBatteryOptimizationIgnored();
            }

            @Override
            public void onItemClick(Context context) {
                // Unlike the other permission rows, this one passes any Context straight through,
                // with 102 as the second argument.
                BatteryOptimizationUtils.requestIgnoreBatteryOptimization(context, 102);
            }
        };
        // In mode 2 the row uses the alternate icon.
        item.setIconRes(DisplayMode.getMode() != 2
                ? R.drawable.ic_risk_protected_apps : R.drawable.ic_risk_protected_apps_2);
        item.setTitleRes(PermissionStringIds.getProtectedApps());
        item.setDescriptionRes(PermissionStringIds.getProtectedAppsDescribe());

        if (BatteryOptimizationUtils.isBatteryOptimizationIgnored()) {
            risksYes.add(item);
        } else {
            risksNo.add(item);
        }
    }

    public static void addAutoStartItem(final List<ProtectionItem> risksYes, final List<ProtectionItem> risksNo) {
        // When no check is required, the row is left out entirely, in neither bucket.
        if (!PermissionIntentHelper.isCheckRequired()) {
            return;
        }
        final ProtectionItem item = new ProtectionItem(1) {
            @Override
            public boolean isProtected() {
                return AppLockPreferences.getInstance().isRiskReminderAutoStart();
            }

            @Override
            public void onItemClick(Context context) {
                if (context instanceof Activity) {
                    PermissionIntentHelper.openPermissionSettings((Activity) context);
                }
            }
        };
        item.setIconRes(R.drawable.ic_risk_auto_start);
        item.setTitleRes(PermissionStringIds.getAutoStart());
        item.setDescriptionRes(PermissionStringIds.getAutoStartDescribe());
        if (AppLockPreferences.getInstance().isRiskReminderAutoStart()) {
            risksYes.add(item);
        } else {
            risksNo.add(item);
        }
    }

    // ------------------------------------------------------------------
    // 保护组
    // ------------------------------------------------------------------

    /** 核心保护是否全部开启 */
    public static boolean isCoreProtectionEnabled() {
        // Mirrors the four rows of the protection group. The last check uses the same literal lock
        // key as addRecentAppsItem, and the two must stay in step.
        return LockManager.getInstance().isLocked(LockManager.getInstance().getPreventUninstallPackage())
                && CustomAccessibilityService.isEnabled()
                && DeviceAdminManager.getInstance().isAdminActive()
                && LockManager.getInstance().isLocked("com.prisario.alg.recent");
    }

    public static void fillRiskItems(final List<ProtectionItem> list) {
        // Like the permission group, this first row is placed ahead of the sorted item rows.
        list.add(new ProtectionItem(0, 0, PermissionStringIds.getAdvancedPermissionsString(), 0));

        final List<ProtectionItem> risksNo = new ArrayList<>();
        final List<ProtectionItem> risksYes = new ArrayList<>();

        // Mode 2 moves the prevent-uninstall row from first to last. The other three keep their
        // relative order.
        if (DisplayMode.getMode() != 2) {
            addPreventUninstallItem(risksYes, risksNo);
            addAccessibilityItem(risksYes, risksNo);
            addUninstallProtectionItem(risksYes, risksNo);
            addRecentAppsItem(risksYes, risksNo);
        } else {
            addAccessibilityItem(risksYes, risksNo);
            addUninstallProtectionItem(risksYes, risksNo);
            addRecentAppsItem(risksYes, risksNo);
            addPreventUninstallItem(risksYes, risksNo);
        }

        list.addAll(risksNo);
        list.addAll(risksYes);
    }

    /**
     * The package stored through setPreventUninstallPackage is the one that hosts the system uninstall
     * screen. The row counts as done when that stored package is locked.
     */
    public static void addPreventUninstallItem(final List<ProtectionItem> risksYes, final List<ProtectionItem> risksNo) {
        // The click resolves which package handles an ACTION_DELETE intent for this app's own
        // package. It stores that package, which isProtected reads, and then locks it under the
        // prevent-uninstall label and icon. If nothing resolves, nothing is stored and the row
        // stays incomplete. Any exception is swallowed, so a failure shows nothing to the user.
        final ProtectionItem item = new ProtectionItem(1) {
            @Override
            public boolean isProtected() {
                return LockManager.getInstance().isLocked(LockManager.getInstance().getPreventUninstallPackage());
            }

            @Override
            public void onItemClick(Context context) {
                try {
                    // 查找系统卸载界面所在的包并将其加锁
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    ComponentName componentName = intent.resolveActivity(context.getPackageManager());
                    if (componentName != null) {
                        String packageName = componentName.getPackageName();
                        LockManager.getInstance().setPreventUninstallPackage(packageName);
                        LockManager.getInstance().lockApp(new AppInfo2(
                                getContext().getResources().getString(R.string.prevent_uninstall),
                                packageName,
                                ResourcesCompat.getDrawable(getContext().getResources(),
                                        R.drawable.ic_prevent_uninstall, getContext().getTheme())));
                    }
                } catch (Exception ignored) {
                }
            }
        };
        item.setIconRes(R.drawable.ic_risk_prevent_uninstall);
        item.setTitleRes(R.string.prevent_uninstall);
        item.setDescriptionRes(R.string.prevent_accidental_uninstalls);
        if (LockManager.getInstance().isLocked(LockManager.getInstance().getPreventUninstallPackage())) {
            risksYes.add(item);
        } else {
            risksNo.add(item);
        }
    }

    public static void addAccessibilityItem(final List<ProtectionItem> risksYes, final List<ProtectionItem> risksNo) {
        final ProtectionItem item = new ProtectionItem(1) {
            @Override
            public boolean isProtected() {
                return CustomAccessibilityService.isEnabled();
            }

            @Override
            public void onItemClick(Context context) {
                // Base class click handling runs before the dialog logic.
                super.onItemClick(context);
                if (context instanceof AppCompatActivity) {
                    // The row's strings speak of battery saving, but its state is whether
                    // CustomAccessibilityService is enabled. isPopupStyle picks the prompt dialog.
                    // Otherwise the listener closes all dialogs, opens accessibility settings with
                    // request code 40607, and then starts a device-specific guide when any of the
                    // three DeviceChecker vendor checks passes, or the general guide if none does.
                    if (DialogFactory.isPopupStyle) {
                        BatterySaverPromptDialog.launch((AppCompatActivity) context);
                    } else {
                        new BatterySaverDialog((AppCompatActivity) context, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DialogManager.dismissAll();
                                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                ((Activity) context).startActivityForResult(intent, 40607);
                                if (DeviceChecker.isMiui() || DeviceChecker.isHuawei() || DeviceChecker.isOppo()) {
                                    AccessibilitySettingsGuideActivity.showGuide((Activity) context);
                                } else {
                                    PermissionEnableGuideActivity.start((Activity) context);
                                }
                            }
                        }).show();
                    }
                }
            }
        };
        item.setIconRes(DisplayMode.getMode() != 2
                ? R.drawable.ic_risk_battery_saver : R.drawable.ic_risk_battery_saver_2);
        item.setTitleRes(PermissionStringIds.getBatterySaver());
        item.setDescriptionRes(PermissionStringIds.getBatterySaverDescribe());
        if (CustomAccessibilityService.isEnabled()) {
            risksYes.add(item);
        } else {
            risksNo.add(item);
        }
    }

    public static void addUninstallProtectionItem(final List<ProtectionItem> risksYes, final List<ProtectionItem> risksNo) {
        final ProtectionItem item = new ProtectionItem(1) {
            @Override
            public boolean isProtected() {
                return DeviceAdminManager.getInstance().isAdminActive();
            }

            @Override
            public void onItemClick(Context context) {
                if (context instanceof AppCompatActivity) {
                    if (DialogFactory.isPopupStyle) {
                        // The current admin state is passed to the dialog, so it opens knowing
                        // whether uninstall protection is already on.
                        UninstallProtectionDialog.launch((AppCompatActivity) context, isProtected());
                    } else {
                        PopupDialogs.showUninstallProtectionDialog((AppCompatActivity) context, isProtected());
                    }
                }
            }
        };
        item.setIconRes(R.drawable.ic_risk_uninstall_protection);
        item.setTitleRes(R.string.setting_uninstall_protection);
        item.setDescriptionRes(PermissionStringIds.getSettingUninstallProtectionRemind());
        if (DeviceAdminManager.getInstance().isAdminActive()) {
            risksYes.add(item);
        } else {
            risksNo.add(item);
        }
    }

    public static void addRecentAppsItem(final List<ProtectionItem> risksYes, final List<ProtectionItem> risksNo) {
        final ProtectionItem item = new ProtectionItem(1) {
            @Override
            public boolean isProtected() {
                return LockManager.getInstance().isLocked("com.prisario.alg.recent");
            }

            @Override
            public void onItemClick(Context context) {
                // Locks the recent-apps key with a label and icon taken from the click context.
                // The click does not first check whether the key is already locked.
                LockManager.getInstance().lockApp(new AppInfo2(
                        context.getResources().getString(R.string.recent),
                        "com.prisario.alg.recent",
                        ResourcesCompat.getDrawable(context.getResources(),
                                R.drawable.ic_recent, context.getTheme())));
            }
        };
        item.setIconRes(DisplayMode.getMode() != 2 ? R.drawable.ic_risk_recent : R.drawable.ic_risk_recent_2);
        item.setTitleRes(R.string.recent);
        item.setDescriptionRes(PermissionStringIds.getPreventUnwantedAccessToRecentApps());
        if (LockManager.getInstance().isLocked("com.prisario.alg.recent")) {
            risksYes.add(item);
        } else {
            risksNo.add(item);
        }
    }

    // ------------------------------------------------------------------
    // 安全设置组
    // ------------------------------------------------------------------

    /** 安全设置（密保 + 指纹/密码提示）是否已配置 */
    public static boolean isSecurityConfigured() {
        // An empty stored secret question fails at once. After that, fingerprint availability
        // decides the second test. With a question set and fingerprint available but not enabled,
        // the result is false. With no fingerprint hardware, a non-empty password hint is enough.
        if (TextUtils.isEmpty(AppLockPreferences.getInstance().getString("save_secret_question", ""))) {
            return false;
        }
        if (FingerprintManager.getInstance().isAvailable()) {
            return FingerprintManager.getInstance().isEnabled();
        } else {
            return !TextUtils.isEmpty(AppLockPreferences.getInstance().getPasswordHint());
        }
    }

    public static void fillSecurityItems(final List<ProtectionItem> list) {
        // As in the other groups, this first row stays on top of the sorted item rows.
        list.add(new ProtectionItem(0, 0, PermissionStringIds.getSecuritySettings(), 0));

        final List<ProtectionItem> risksNo = new ArrayList<>();
        final List<ProtectionItem> risksYes = new ArrayList<>();

        // Mode 2 puts the fingerprint or hint row before the security question row.
        if (DisplayMode.getMode() != 2) {
            addSecurityQuestionItem(risksYes, risksNo);
            addFingerprintItem(risksYes, risksNo);
        } else {
            addFingerprintItem(risksYes, risksNo);
            addSecurityQuestionItem(risksYes, risksNo);
        }

        list.addAll(risksNo);
        list.addAll(risksYes);
    }

    public static void addSecurityQuestionItem(final List<ProtectionItem> risksYes, final List<ProtectionItem> risksNo) {
        final ProtectionItem item = new ProtectionItem(1) {
            @Override
            public boolean isProtected() {
                // Reads the same preference key as isSecurityConfigured, and the two must change
                // together.
                return !TextUtils.isEmpty(AppLockPreferences.getInstance().getString("save_secret_question", ""));
            }

            @Override
            public void onItemClick(Context context) {
                // Opens the password screen with the secret-guard mode string.
                ALPasswordActivity.start(context, "setting_secret_guard");
            }
        };
        item.setIconRes(DisplayMode.getMode() != 2
                ? R.drawable.ic_risk_security_question : R.drawable.ic_risk_security_question_2);
        item.setTitleRes(R.string.security_question);
        item.setDescriptionRes(R.string.secrecy_message_0);
        if (!TextUtils.isEmpty(AppLockPreferences.getInstance().getString("save_secret_question", ""))) {
            risksYes.add(item);
        } else {
            risksNo.add(item);
        }
    }

    public static void addFingerprintItem(final List<ProtectionItem> risksYes, final List<ProtectionItem> risksNo) {
        ProtectionItem item;
        // Availability decides which row is built: a fingerprint row or a password hint row. Both
        // share the same icons but differ in title and check.
        if (FingerprintManager.getInstance().isAvailable()) {
            item = new ProtectionItem(1) {
                // Holds the non-popup setup dialog so refresh can update it while it is open.
                private FingerprintSetupHelper helper;

                @Override
                public boolean isProtected() {
                    return FingerprintManager.getInstance().isEnabled();
                }

                @Override
                public void refresh(Context context) {
                    // Updates both the helper dialog, if showing, and any FingerprintSetupDialog
                    // fragment found in the activity. context is cast without a check, so it must
                    // be an AppCompatActivity.
                    if (helper != null && helper.isShowing()) {
                        helper.refreshState();
                    }
                    Fragment fragment = FingerprintSetupDialog.findExisting((AppCompatActivity) context);
                    if (fragment instanceof FingerprintSetupDialog) {
                        ((FingerprintSetupDialog) fragment).refreshState();
                    }
                }

                @Override
                public void onItemClick(Context context) {
                    super.onItemClick(context);
                    if (context instanceof AppCompatActivity) {
                        // With no enrolled fingerprints, a setup dialog opens whose dismissal
                        // calls notifyStateChanged. With fingerprints enrolled, the click only
                        // sets the stored flag and shows no dialog.
                        if (!FingerprintManager.getInstance().hasEnrolledFingerprints()) {
                            if (DialogFactory.isPopupStyle) {
                                FingerprintSetupDialog.show((AppCompatActivity) context, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        notifyStateChanged();
                                    }
                                });
                            } else {
                                helper = new FingerprintSetupHelper((AppCompatActivity) context);
                                helper.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        notifyStateChanged();
                                    }
                                });
                                helper.show();
                            }
                        } else {
                            AppLockPreferences.getInstance().putBoolean("save_fingerprint_model", true);
                        }
                    }
                }
            };
            if (DisplayMode.getMode() != 2) {
                item.setIconRes(R.drawable.ic_risk_fingerprint_verification);
            } else {
                item.setIconRes(R.drawable.ic_risk_fingerprint_verification_2);
            }
            item.setTitleRes(R.string.fingerprint_verification);
            item.setDescriptionRes(R.string.fingerprint_verification_describe);
            // The early return keeps a completed row out of the shared risksNo.add at the end.
            if (FingerprintManager.getInstance().isEnabled()) {
                risksYes.add(item);
                return;
            }
        } else {
            // The hint row gets a title but no description, unlike the other rows.
            item = new ProtectionItem(1) {
                @Override
                public boolean isProtected() {
                    return !TextUtils.isEmpty(AppLockPreferences.getInstance().getPasswordHint());
                }

                @Override
                public void onItemClick(Context context) {
                    PasswordHintActivity.start(context);
                }
            };
            if (DisplayMode.getMode() != 2) {
                item.setIconRes(R.drawable.ic_risk_fingerprint_verification);
            } else {
                item.setIconRes(R.drawable.ic_risk_fingerprint_verification_2);
            }
            item.setTitleRes(R.string.password_hint);
            if (!TextUtils.isEmpty(AppLockPreferences.getInstance().getPasswordHint())) {
                risksYes.add(item);
                return;
            }
        }
        // Reached only when the chosen row's check fails, for either row kind.
        risksNo.add(item);
    }

    // ------------------------------------------------------------------
    // 工具
    // ------------------------------------------------------------------

    public static Context getContext() {
        // This is the context used for resource lookups while rows are built. It depends on
        // ActivityStack currently holding a context.
        return ActivityStack.getInstance().getContext();
    }
}
