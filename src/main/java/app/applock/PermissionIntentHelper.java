/*
 * Sends the user to a page where this app's startup or background permissions can be changed.
 * createSettingsIntent picks a manufacturer-specific component by the lower-cased
 * Build.MANUFACTURER and falls back to the platform app-details page for this package. When
 * registerLauncher has set the shared static launcher, openPermissionSettings launches through it
 * so results reach its callback. Otherwise it uses startActivityForResult with request code 4000
 * and drops to the app-details page on failure. isCheckRequired tells callers whether this
 * permission needs checking on the current device.
 */
package app.applock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.prisario.lock.activity.base.BaseLockActivity;

public class PermissionIntentHelper {

    /**
     * Shared by all callers. It is null until registerLauncher runs and again after
     * unregisterLauncher, and it is bound to the activity that registered it.
     */
    private static ActivityResultLauncher<Intent> launcher;

    /**
     * Each builder below sets an explicit component on the intent it is given and returns that
     * same instance, so the fresh Intent from createSettingsIntent is filled in place.
     */
    private static Intent coolpadIntent(Intent intent) {
        ComponentName cn = new ComponentName("com.freeme.manager",
                "com.freeme.manager.atlas.AtlasSettingsActivity");
        intent.setComponent(cn);
        return intent;
    }

    private static Intent huaweiIntent(Intent intent) {
        // SDK levels 26 and 27 get the second component; any level below 26 or from 28 up gets the
        // first.
        if (Build.VERSION.SDK_INT >= 28 || Build.VERSION.SDK_INT < 26) {
            ComponentName cn = ComponentName.unflattenFromString("com.huawei.systemmanager/" +
                    ".startupmgr.ui.StartupNormalAppListActivity");
            intent.setComponent(cn);
        } else {
            ComponentName cn = ComponentName.unflattenFromString("com.huawei.systemmanager/" +
                    ".appcontrol.activity.StartupAppControlActivity");
            intent.setComponent(cn);
        }
        return intent;
    }

    private static Intent lenovoIntent(Intent intent) {
        ComponentName cn = new ComponentName("com.zui.safecenter",
                "com.lenovo.xuipermissionmanager.XuiPermissionManager");
        intent.setComponent(cn);
        return intent;
    }

    private static Intent meizuIntent(Intent intent) {
        ComponentName cn = new ComponentName("com.meizu.safe",
                "com.meizu.safe.permission.SmartBGActivity");
        intent.setComponent(cn);
        return intent;
    }

    /**
     * Adds the package name as a literal under the packageName extra rather than reading it from a
     * Context.
     */
    private static Intent motorolaIntent(Intent intent) {
        intent.putExtra("packageName", "locker.app.safe.applocker");
        ComponentName cn = new ComponentName("com.motorola.deviceguard",
                "com.motorola.deviceguard.portal.activity.PortalActivity");
        intent.setComponent(cn);
        return intent;
    }

    private static Intent oneplusIntent(Intent intent) {
        ComponentName cn = new ComponentName("com.oneplus.security",
                "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
        intent.setComponent(cn);
        return intent;
    }

    private static Intent oppoIntent(Intent intent) {
        intent.putExtra("packageName", "locker.app.safe.applocker");
        ComponentName cn = new ComponentName("com.color.safecenter",
                "com.color.safecenter.permission.PermissionManagerActivity");
        intent.setComponent(cn);
        return intent;
    }

    private static Intent samsungIntent(Intent intent) {
        ComponentName cn = ComponentName.unflattenFromString(
                "com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
        intent.setComponent(cn);
        return intent;
    }

    private static Intent vivoIntent(Context context, Intent intent) {
        String model = Build.MODEL.toLowerCase();
        // The model is lower-cased before matching. Models containing the first code but not its
        // suffixed variant, or containing the second code, open the tabbed page on tab 1; every
        // other model opens the detail page with its custom action. Both branches pass the package
        // name from the context.
        if ((model.contains("y85") && !model.contains("y85a")) || model.contains("y53l")) {
            intent.setClassName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.PurviewTabActivity");
            intent.putExtra("packagename", context.getPackageName());
            intent.putExtra("tabId", "1");
        } else {
            intent.setClassName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
            intent.setAction("secure.intent.action.softPermissionDetail");
            intent.putExtra("packagename", context.getPackageName());
        }
        return intent;
    }

    private static Intent xiaomiIntent(Intent intent) {
        ComponentName cn = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        intent.setComponent(cn);
        return intent;
    }

    /**
     * 创建一个用于跳转到权限设置界面的Intent
     * @param context Context，用于创建Intent
     * @return 返回一个Intent，用于跳转到权限设置界面
     */
    private static Intent createSettingsIntent(Context context) {
        // 获取手机制造商
        String brand = Build.MANUFACTURER;
        // Matching is an exact switch on the lower-cased manufacturer, so a value with extra words
        // falls to the default case. isCheckRequired uses contains instead.
        String manufacturer = brand.toLowerCase();
        // 创建Intent
        Intent intent =  new Intent();
        // 根据制造商设置Intent组件或Action/Data
        switch (manufacturer) {
            case "huawei":
                return huaweiIntent(intent);
            case "xiaomi":
                return xiaomiIntent(intent);
            case "vivo":
                return vivoIntent(context, intent);
            case "meizu":
                return meizuIntent(intent);
            case "oneplus":
                return oneplusIntent(intent);
            case "lenovo":
                return lenovoIntent(intent);
            case "coolpad":
                return coolpadIntent(intent);
            case "samsung":
                return samsungIntent(intent);
            case "oppo":
                return oppoIntent(intent);
            case "motorola":
                return motorolaIntent(intent);
            case "letv":
                // This case sets only an action, with no component or data, and reaches the common
                // return below.
                intent.setAction("com.letv.android.permissionautoboot");
                break;
            // The case labelled 360 and every unlisted manufacturer get the app-details page for
            // this package.
            case "360":
            default:
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                break;
        }
        // 返回Intent
        return intent;
    }

    /**
     * 打开应用详情页面
     * @param activity 当前Activity
     */
    public static void openAppDetailsSettings(Activity activity) {
        // Any exception, such as no activity to handle the intent, is swallowed, so the call does
        // nothing on failure.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, 4000);
        } catch (Exception e) {
        }
    }

    /**
     * 跳转权限设置
     *
     * @param activity 当前Activity
     */
    public static void openPermissionSettings(Activity activity) {
        if (launcher != null) {
            // 使用已注册的启动器跳转Intent
            Intent intent = createSettingsIntent(activity);
            // Launching through the registered launcher delivers the result to the callback given
            // to registerLauncher, not to onActivityResult. When AppLockHelper.isIntentAvailable
            // reports false, the app-details page is launched instead, and exceptions from that
            // fallback launch are ignored.
            if (AppLockHelper.isIntentAvailable(activity, intent)) {
                // 结果通过注册的回调返回
                launcher.launch(intent);
            } else {
                // 容错处理,到应用详情页
                try {
                    Intent detailsIntent = new Intent();
                    detailsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    detailsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    // 结果通过注册的回调返回
                    launcher.launch(detailsIntent);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                // Without a launcher, the same intent is started for result with code 4000, the
                // code openAppDetailsSettings also uses, and a failure drops to that method.
                activity.startActivityForResult(createSettingsIntent(activity), 4000);
            } catch (Exception e) {
                // 跳转权限设置失败,到应用详情页
                openAppDetailsSettings(activity);
            }
        }
    }

    /**
     * 根据系统版本与制造商判断是否需要检测该权限
     */
    public static boolean isCheckRequired() {
        String brand = Build.MANUFACTURER;
        String manufacturer = brand.toLowerCase();
        // Below SDK 26 the check is always required. From 26 up it is required unless the
        // manufacturer contains one of the listed substrings, so SDK 25 gives true for any maker
        // while SDK 30 on a listed maker gives false.
        boolean systemBelow26 = Build.VERSION.SDK_INT < 26;
        boolean systemAbove26Exclusions = (manufacturer.contains("samsung") || manufacturer.contains("lge")
                || manufacturer.contains("htc") || manufacturer.contains("google")
                || manufacturer.contains("lenovo") || manufacturer.contains("itel") ||
                manufacturer.contains("sony") || manufacturer.contains("nokia"));
        return systemBelow26 || !systemAbove26Exclusions;
    }

    // 注册启动器
    public static void registerLauncher(BaseLockActivity activity, ActivityResultCallback<ActivityResult> callBack) {
        // The previous launcher is unregistered first, so only one is registered at a time.
        // registerForActivityResult must run before the activity reaches STARTED, so this call
        // belongs in early setup such as onCreate.
        if (launcher != null) {
            launcher.unregister();
        }
        launcher = activity.registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), callBack);
    }

    // 反注册启动器
    public static void unregisterLauncher() {
        // With no launcher set, the field simply stays null. Afterwards openPermissionSettings
        // uses startActivityForResult.
        if (launcher != null) {
            launcher.unregister();
        }
        launcher = null;
    }
}
