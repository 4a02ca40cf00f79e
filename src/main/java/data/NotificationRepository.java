/*
 * Holds the notification list in one static, app-wide ArrayList that callers read and change
 * directly.
 */
package data;

import com.prisario.lock.entity.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications kept for the notification list, newest last.
 */
public class NotificationRepository {

    public static final List<NotificationInfo> notifications = new ArrayList<>();
}
