/*
 * Opens a device-specific fingerprint settings page. It matches the system brand against a fixed
 * list and launches the matched activity inside the system settings package. Brands not on the
 * list go straight to security settings; if the explicit launch throws, security settings is
 * tried, then general settings. Every launch goes through startActivityForResult with the caller's
 * request code and the new-task flag.
 */
package app.applock;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

public class FingerprintSettingsHelper {
    
    /**
     * Checks whether the given name, upper-cased, contains the device brand, upper-cased, so case
     * is ignored and the match runs in that direction. For a device brand ABC, both isBrand("abc")
     * and isBrand("xabcx") return true.
     */
    public static boolean isBrand(String brand) {
        String systemBrand = getBrand();
        return brand.toUpperCase().contains(systemBrand.toUpperCase());
    }
    
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 打开安全设置界面
     */
    public static void openSecuritySettings(AppCompatActivity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开手机设置界面
     */
    public static void openGeneralSettings(AppCompatActivity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the fixed request code 9527 for callers that do not supply their own.
     */
    public static void openFingerprintSettings(AppCompatActivity activity) {
        openFingerprintSettingsForResult(activity, 9527);
    }

    public static void openFingerprintSettingsForResult(AppCompatActivity activity, int requestCode) {
        // Brands are tested in this order and the first match wins, so a brand that matches two
        // entries gets the earlier page.
        try {
            String pageName;
            if (isBrand("sony")) {
                pageName = "com.android.settings.Settings$FingerprintEnrollSuggestionActivity";
            } else if (isBrand("oppo")) {
                pageName = "com.coloros.settings.feature.fingerprint.ColorFingerprintSettings";
            } else if (isBrand("huawei") || isBrand("honor")) {
                pageName = "com.android.settings.fingerprint.FingerprintSettingsActivity";
            } else if (isBrand("xiaomi") || isBrand("redmi")) {
                pageName = "com.android.settings.NewFingerprintActivity";
            } else if (isBrand("OnePlus")) {
                pageName = "com.android.settings.biometrics" +
                        ".fingerprint" +
                        ".FingerprintEnrollIntroduction";
            } else if (isBrand("Samsung")) {
                pageName = "com.android.settings.Settings$BiometricsAndSecuritySettingsActivity";
            } else if (isBrand("MeiZu")) {
                pageName = "com.android.settings.Settings$SecurityDashboardActivity";
            } else if (isBrand("ZTE") || isBrand("KNT")) {
                pageName = "com.android.settings.ChooseLockGeneric";
            } else {
                // 转到安全设置界面
                openSecuritySettings(activity, requestCode);
                return;
            }
            // The page is addressed by explicit component with ACTION_VIEW; if no such activity
            // exists, the launch throws and the catch below takes over.
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.android.settings", pageName);
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Second-level fallback: if security settings also fails, general settings is opened,
            // and an exception from that last launch reaches the caller.
            try {
                // 转到安全设置界面
                openSecuritySettings(activity, requestCode);
            } catch (Exception e1) {
                // 转到手机设置界面
                openGeneralSettings(activity, requestCode);
            }
        }
    }
}
