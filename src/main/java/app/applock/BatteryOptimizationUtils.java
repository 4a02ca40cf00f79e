/*
 * Checks whether the app is exempt from battery optimizations and opens a screen where the user
 * can grant that exemption. The request first tries the MIUI hidden-apps page. If that page cannot
 * be started, it sends the standard request for this package. If that also fails, it opens the
 * general battery-optimization settings list. All failures are swallowed, so callers get no error
 * and must re-check the state themselves, for example through the request code result.
 */
package app.applock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.prisario.gallery.base.BaseActivity;

import util.ActivityStack;

public class BatteryOptimizationUtils {
    /**
     * Uses the application context from ActivityStack, so it can be called without an activity at
     * hand.
     */
    public static boolean isBatteryOptimizationIgnored() {
        return isAppIgnoringBatteryOptimizations(ActivityStack.getInstance().getApplication());
    }

    public static boolean isAppIgnoringBatteryOptimizations(Context context) {
        // If the power service is absent, optimizations count as not ignored.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void requestIgnoreBatteryOptimization(Context context, int requestCode) {
        // A plain Context is neither a Fragment nor a BaseActivity, so it falls through here to
        // the standard request.
        if (startMiuiHiddenAppsConfig(context, requestCode)) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The "package:" data uri names this app as the one the system dialog asks about.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // Only a BaseActivity host is started for a result, so requestCode has no effect for
            // other contexts.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            try {
                Intent settingsIntent = new Intent();
                settingsIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                // NEW_TASK lets a non-activity context start the settings screen.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
            } catch (Exception ignored) {
            }
        }
    }

    // Opens the MIUI hidden apps configuration page; returns whether it could be started.
    public static boolean startMiuiHiddenAppsConfig(Object host, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
            if (host instanceof Fragment) {
                Fragment fragment = (Fragment) host;
                // A detached fragment has no context, so no package name can be supplied and the
                // caller falls back.
                if (fragment.getContext() == null) {
                    return false;
                }
                intent.putExtra("package_name", fragment.getContext().getPackageName());
                fragment.startActivityForResult(intent, requestCode);
                return true;
            }
            // Hosts that are neither a Fragment nor a BaseActivity cannot start for a result, so
            // false sends the caller to the standard request.
            if (!(host instanceof BaseActivity)) {
                return false;
            }
            BaseActivity baseActivity = (BaseActivity) host;
            intent.putExtra("package_name", baseActivity.getPackageName());
            baseActivity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            // Any failure, for example the page not existing on the device, returns false so the
            // caller falls back.
            return false;
        }
    }
}
