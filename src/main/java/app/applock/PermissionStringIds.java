/*
 * Returns string resource ids for permission and settings screens. Each method picks alternate
 * wording when DisplayMode.getVariant() returns 2 and the default wording for every other value.
 */
package app.applock;

import locker.app.safe.applocker.R;

public class PermissionStringIds {

    /**
     * Variant 2 swaps "advanced" for a "recommend" label.
     */
    public static int getAdvancedPermissionsString() {
        if (DisplayMode.getVariant() != 2) return R.string.advanced_permissions;
        return R.string.recommend_permissions;
    }

    public static int getAppsMayLoseProtection() {
        if (DisplayMode.getVariant() != 2) return R.string.apps_may_lose_protection;
        return R.string.apps_may_lose_protection_2;
    }

    public static int getAppsMayLoseProtectionDescribe() {
        if (DisplayMode.getVariant() != 2) return R.string.apps_may_lose_protection_describe;
        return R.string.apps_may_lose_protection_describe_2;
    }

    public static int getAutoStart() {
        if (DisplayMode.getVariant() != 2) return R.string.auto_start;
        return R.string.auto_start_2;
    }

    public static int getAutoStartDescribe() {
        if (DisplayMode.getVariant() != 2) return R.string.auto_start_describe;
        return R.string.auto_start_describe_2;
    }

    public static int getBatterySaver() {
        if (DisplayMode.getVariant() != 2) return R.string.battery_saver;
        return R.string.battery_saver_2;
    }

    public static int getBatterySaverDescribe() {
        if (DisplayMode.getVariant() != 2) return R.string.battery_saver_describe;
        // The variant 2 text is the "_3" resource, not a "_2" one.
        return R.string.battery_saver_describe_3;
    }

    public static int getDialogAppPermission() {
        if (DisplayMode.getVariant() != 2) return R.string.dialog_app_permission;
        return R.string.dialog_app_permission_2;
    }

    public static int getDialogAppPermissionDescribe() {
        if (DisplayMode.getVariant() != 2) return R.string.dialog_app_permission_describe;
        return R.string.dialog_app_permission_describe_2;
    }

    public static int getFunctionPermissions() {
        if (DisplayMode.getVariant() != 2) return R.string.function_permissions;
        // Variant 2 labels these as basic permissions instead of function permissions.
        return R.string.basic_permissions;
    }

    public static int getAppOverPermission() {
        if (DisplayMode.getVariant() != 2) return R.string.get_app_over_permission;
        return R.string.get_app_over_permission_2;
    }

    public static int getAppOverPermissionDescribe() {
        if (DisplayMode.getVariant() != 2) return R.string.get_app_over_permission_describe;
        return R.string.get_app_over_permission_describe_2;
    }

    public static int getPreventUnwantedAccessToRecentApps() {
        if (DisplayMode.getVariant() != 2) return R.string.prevent_unwanted_access_to_recent_apps;
        return R.string.prevent_unwanted_access_to_recent_apps_2;
    }

    public static int getProtectedApps() {
        if (DisplayMode.getVariant() != 2) return R.string.protected_apps;
        return R.string.protected_apps_2;
    }

    public static int getProtectedAppsDescribe() {
        if (DisplayMode.getVariant() != 2) return R.string.protected_apps_describe;
        return R.string.protected_apps_describe_2;
    }

    public static int getSecurityQuestionDescribe() {
        if (DisplayMode.getVariant() != 2) return R.string.security_question_describe;
        return R.string.security_question_describe_2;
    }

    public static int getSecuritySettings() {
        if (DisplayMode.getVariant() != 2) return R.string.security_settings;
        // Variant 2 replaces the security settings title with a password permissions title.
        return R.string.password_permissions;
    }

    public static int getSetOrEnable() {
        if (DisplayMode.getVariant() != 2) return R.string.set;
        // Button text: "set" by default, "enable" for variant 2.
        return R.string.enable;
    }

    public static int getSettingUninstallProtectionRemind() {
        if (DisplayMode.getVariant() != 2) return R.string.setting_uninstall_protection_remind;
        return R.string.setting_uninstall_protection_remind_2;
    }
}
