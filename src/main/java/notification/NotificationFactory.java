/*
 * Small builder: from makes a factory for a context, channelId and channelName store the channel's
 * settings, and create registers that channel and returns a NotificationCompat.Builder bound to
 * it. channelId must be set before create, since both the channel and the builder use it.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Builds a NotificationCompat.Builder on a channel, creating the channel (Android 8+) if needed:
 * from(context).channelId(id).channelName(name).create().
 */
public class NotificationFactory {
    private final Context context;
    private String channelId;
    private String channelName;

    private NotificationFactory(Context context) {
        this.context = context;
    }

    public static NotificationFactory from(Context context) {
        return new NotificationFactory(context);
    }

    public NotificationFactory channelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public NotificationFactory channelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public NotificationCompat.Builder create() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Android 8 and up need a channel, and creating one that already exists does not
            // change its importance. Low importance shows without sound.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
        }
        // Below Android 8 the id is kept on the builder but no channel is created.
        return new NotificationCompat.Builder(context, channelId);
    }
}
