/*
 * Schedules a task under the name DelayedDeviceLock that locks the screen through
 * DevicePolicyManager when it fires. The admin check runs at fire time, not when the task is
 * scheduled, so losing device-admin during the delay makes the task do nothing. The context is
 * also taken from ActivityStack at that moment.
 */
package app.lock;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import task.DelayedTaskScheduler;
import util.ActivityStack;

/**
 * Locks the device screen after a delay, when the app is a device admin (uninstall protection).
 */
public class DelayedLocker {
    private static final DelayedLocker INSTANCE = new DelayedLocker();

    public static DelayedLocker getInstance() {
        return INSTANCE;
    }

    public void lockDelayed(long delayMillis) {
        DelayedTaskScheduler.schedule("DelayedDeviceLock", new Runnable() {
            @Override
            public void run() {
                if (DeviceAdminManager.getInstance().isAdminActive()) {
                    DevicePolicyManager manager = (DevicePolicyManager) ActivityStack.getInstance().getContext()
                            .getSystemService(Context.DEVICE_POLICY_SERVICE);
                    manager.lockNow();
                }
            }
        }, delayMillis);
    }
}
