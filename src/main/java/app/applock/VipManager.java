/*
 * Static checks and requests for the system grants the lock and its extras depend on. Each reads
 * the context from ActivityStack when it is called. Check methods only report; the request methods
 * start a runtime permission request or open a settings page, and their results come back through
 * the activity.
 */
package app.applock;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.prisario.lock.activity.RiskReminderActivity;

import permission.PermissionHelper;
import permission.PermissionRequest;
import util.ActivityStack;
import util.DeviceChecker;

/**
 * Despite its name, not a purchase check: "VIP" means the grants the lock needs (usage access,
 * draw over apps, background start on MIUI). Also the notification and bluetooth grants.
 */
public class VipManager {

    private static Context context() {
        return ActivityStack.getInstance().getContext();
    }

    /** All three grants the lock engine needs are there. */
    public static boolean isVip() {
        // Stops at the first missing grant, in the order usage access, overlay, background start.
        return hasUsageStatsPermission() && hasOverlayPermission() && hasBackgroundStartPermission();
    }

    public static boolean hasUsageStatsPermission() {
        Context context = context();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // MODE_DEFAULT means the app op defers to the ordinary permission state, so the
        // PACKAGE_USAGE_STATS permission check decides instead.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasOverlayPermission() {
        // Before Android 6.0 the overlay grant is given at install, so it always counts as
        // present.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context());
    }

    /** MIUI's own "start in background" grant (app op 10021); other systems need none. */
    public static boolean hasBackgroundStartPermission() {
        if (!DeviceChecker.isMiui()) {
            return true;
        }
        Context context = context();
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // The int-code overload of checkOpNoThrow is not in the public SDK, so it is called by
            // reflection.
            Object mode = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class)
                    .invoke(appOps, 10021, Process.myUid(), context.getPackageName());
            // Compares against the boxed result, so a null or non-Integer return counts as not
            // granted.
            return Integer.valueOf(AppOpsManager.MODE_ALLOWED).equals(mode);
        } catch (Exception e) {
            // Any reflection failure counts as granted, so such a device is not blocked from
            // isVip.
            return true;
        }
    }

    /** Locking the bluetooth switch needs BLUETOOTH_CONNECT on Android 12+. */
    public static boolean isUnlocked() {
        // Before Android 12 the bluetooth switch needs no runtime grant, so this is always true
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || PermissionHelper.hasPermissions(context(), Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Asks for BLUETOOTH_CONNECT; a grant comes back as onPermissionsGranted(40304). */
    public static void showVipDialog(Activity activity) {
        PermissionHelper.requestPermissions(new PermissionRequest.Builder(activity, 40304, Manifest.permission.BLUETOOTH_CONNECT).build());
    }

    /** Once the grants are made, opens the list of the remaining protections if any is missing. */
    public static void openVipPage(Activity activity) {
        // Does nothing when the checklist is already complete.
        if (!RiskChecklist.isAllSet()) {
            RiskReminderActivity.start(activity);
        }
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context()).areNotificationsEnabled();
    }

    /** Android 13+: asks for POST_NOTIFICATIONS (request 31012); before, opens the settings. */
    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only Android 13 and later have the runtime notification permission; earlier systems
            // can only change the setting by hand.
            PermissionHelper.requestPermissions(new PermissionRequest.Builder(activity, 31012, Manifest.permission.POST_NOTIFICATIONS).build());
        } else {
            openNotificationSettings(activity);
        }
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // From Android 8.0 the app's own notification page exists; earlier, the app details page
        // is the nearest place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }
}
