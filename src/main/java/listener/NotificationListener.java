/*
 * Passes the tapped row's view, its list position and the notification it shows.
 */
package listener;

import android.view.View;

import com.prisario.lock.entity.NotificationInfo;

/**
 * Receives a tap on a row of the notification list.
 */
public interface NotificationListener {

    void onNotificationClick(View view, int position, NotificationInfo notificationInfo);
}
