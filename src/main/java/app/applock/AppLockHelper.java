package app.applock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import locale.LocaleHelper;

/**
 * Helpers of the lock screens around the apps installed on the device.
 */
public class AppLockHelper {

    /** The launcher icon of an installed app, or the system's default icon when it is gone. */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /** "HH:mm" for a time of today, else "MMM d HH:mm", in the app's language. */
    public static String formatTime(long time) {
        String pattern = DateUtils.isToday(time) ? "HH:mm" : "MMM d HH:mm";
        return new SimpleDateFormat(pattern, LocaleHelper.getLocale()).format(new Date(time));
    }

    /** Simple class names of the activities on top of this app's tasks. */
    public static List<String> getRunningActivityNames(Activity activity) {
        List<String> names = new ArrayList<>();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return names;
        }
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ComponentName top = task.getTaskInfo().topActivity;
            if (top != null) {
                String className = top.getClassName();
                names.add(className.substring(className.lastIndexOf('.') + 1));
            }
        }
        return names;
    }
}
