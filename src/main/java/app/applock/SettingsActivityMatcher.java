/*
 * Recognizes the system screen that shows an app's details, by activity or package name. On first
 * use it asks the package manager which activity handles ACTION_APPLICATION_DETAILS_SETTINGS and
 * caches the first match in static fields. Exact matches are then made against that cached entry.
 * When nothing resolved, fixed substring and package-name checks are used.
 */
package app.applock;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

import util.ActivityStack;
import util.CollectionUtils;

public class SettingsActivityMatcher {

    /**
     * First activity found for the details intent, or null when none was found or the query threw.
     */
    public static ResolveInfo settingsResolveInfo;
    public static boolean needsResolve = true;

    public static void resolveSettingsActivity() {
        if (needsResolve) {
            try {
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                List<ResolveInfo> resolveInfo = ActivityStack.getInstance().getContext()
                        .getPackageManager()
                        .queryIntentActivities(intent, 0);
                if (CollectionUtils.size(resolveInfo) > 0) {
                    settingsResolveInfo = resolveInfo.get(0);
                }
            } catch (Exception ignored) {}
        }
        // Cleared even when the query failed or found nothing, so the lookup runs at most once and
        // the fallback rules hold for the rest of the process.
        needsResolve = false;
    }

    public static boolean isInstalledAppDetails(String flat) {
        if (TextUtils.isEmpty(flat)) return false;
        resolveSettingsActivity();
        if (settingsResolveInfo != null) {
            // Exact match on the activity an alias targets, or on the activity itself when it is no
            // alias, so the full class name must be passed.
            return flat.equals(settingsResolveInfo.activityInfo.targetActivity != null
                    ? settingsResolveInfo.activityInfo.targetActivity : settingsResolveInfo.activityInfo.name);
        }
        return flat.contains(
                "InstalledAppDetails") || flat.contains("ApplicationsDetailsActivity");
    }

    public static boolean isSettingsPackage(String flat) {
        if (TextUtils.isEmpty(flat)) return false;
        resolveSettingsActivity();
        if (settingsResolveInfo != null) {
            // Only the package of the resolved activity matches, not every settings-related
            // package.
            return flat.equals(settingsResolveInfo.activityInfo.packageName);
        }
        return "com.android.settings".equals(flat)
                || "com.miui.securitycenter".equals(flat);
    }

    /**
     * Pure substring checks; they do not depend on the resolved activity.
     */
    public static boolean isUsbDetailsActivity(String flat) {
        if (TextUtils.isEmpty(flat)) return false;
        return flat.contains(
                "UsbDetailsActivity") || flat.contains("UsbBottomChooseActivity");
    }

    public static boolean isSecurityCenterPackage(String flat) {
        if (TextUtils.isEmpty(flat)) return false;
        // Always the same two packages, whatever the resolved activity is.
        return "com.android.settings".equals(flat)
                || "com.miui.securitycenter".equals(flat);
    }
}
