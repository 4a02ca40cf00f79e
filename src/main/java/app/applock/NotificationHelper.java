/*
 * Posts and removes the status-bar notification shown while the lock is disabled, which asks the
 * user to start it again. Both methods use notification id 40122, so cancelling removes exactly
 * what showing posted. Both do nothing unless VipManager.isNotificationEnabled() is true, and
 * showing also requires the lock to be off.
 */
package app.applock;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.prisario.lock.activity.MainActivity;

import app.lock.LockManager;
import locker.app.safe.applocker.R;
import notification.NotificationFactory;

public class NotificationHelper {

    public static void cancelEnableNotification(Context context) {
        if (VipManager.isNotificationEnabled()) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(40122);
        }
    }

    public static void showEnableNotification(Context context) {
        if (!LockManager.getInstance().isLockEnabled() && VipManager.isNotificationEnabled()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = NotificationFactory.from(context).channelId("AppLockerEnableNotificationId").channelName("AppLockerEnableNotificationName")
                    .create();
            builder.setSmallIcon(AppLockHelper.getNotificationIcon());
            // The saved icon alias, or the default when none is saved, picks the app name used in
            // both the title and the text.
            String iconAlias = AppLockPreferences.getInstance().getString("save_app_icon_string", AppLockHelper.DEFAULT_ALIAS);
            String appName = context.getResources().getString(AppLockHelper.getAppNameRes(iconAlias));
            builder.setContentTitle(context.getResources().getString(R.string.app_locker_has_stopped, appName));
            String text;
            // The default alias gets the wording about starting the service; any other alias gets
            // the quick-open wording.
            if (AppLockHelper.DEFAULT_ALIAS.equals(iconAlias)) {
                text = context.getResources().getString(R.string.click_to_start_app_locker_service, appName);
            } else {
                text = context.getResources().getString(R.string.click_to_open_quickly, appName);
            }
            builder.setContentText(text);
            Intent intent = new Intent(context, MainActivity.class);
            // The extra lets MainActivity tell that it was launched from this notification.
            intent.putExtra("show_app_locker_enable_notification", true);
            builder.setContentIntent(LockIntentUtils.createActivityPendingIntent(
                    context, (int) SystemClock.elapsedRealtime(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
            notificationManager.notify(40122, builder.build());
        }
    }

}
