/*
 * Wraps the system device policy service for one admin component built from the platform's
 * DeviceAdminReceiver class. It checks whether that admin is active, opens the system activation
 * screen, deactivates the admin and notifies registered listeners. The policy service and the
 * component both come from the context that ActivityStack holds when the singleton is first built,
 * so getInstance must not run before that context exists. removeAdmin ends by notifying listeners
 * after a delay, whether or not anything was removed.
 */
package app.lock;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import task.DelayedTaskScheduler;
import util.ActivityStack;
import util.CollectionUtils;

public class DeviceAdminManager {
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built manager.
     */
    private static volatile DeviceAdminManager instance;
    private final DevicePolicyManager policyManager;
    private final ComponentName adminComponent;
    /**
     * Keeps listeners in registration order and does not filter duplicates, so a listener added
     * twice is called twice.
     */
    private final List<DeviceAdminListener> listeners = new ArrayList<>();

    public DeviceAdminManager() {
        policyManager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(getContext(), DeviceAdminReceiver.class);
    }

    public static DeviceAdminManager getInstance() {
        if (instance == null) {
            synchronized (DeviceAdminManager.class) {
                if (instance == null) {
                    instance = new DeviceAdminManager();
                }
            }
        }
        return instance;
    }

    public void addListener(DeviceAdminListener listener) {
        listeners.add(listener);
    }

    public Context getContext() {
        return ActivityStack.getInstance().getContext();
    }

    public boolean isAdminActive() {
        return policyManager.isAdminActive(adminComponent);
    }

    public void notifyListeners() {
        // With no listeners, nothing is scheduled.
        if (CollectionUtils.size(listeners) == 0) {
            return;
        }
        // Callbacks run 300 ms later through the scheduler under the name RefreshDevicePolicy. The
        // list is read when the task runs, so the listeners called are the ones registered at that
        // moment.
        DelayedTaskScheduler.postDelayed("RefreshDevicePolicy", new Runnable() {
            @Override
            public void run() {
                for (DeviceAdminListener listener : DeviceAdminManager.this.listeners) {
                    listener.onAdminChanged();
                }
            }
        }, 300L);
    }

    public void removeListener(DeviceAdminListener listener) {
        listeners.remove(listener);
    }

    public void requestAdmin(Activity activity) {
        // If the admin is already active, no screen is shown and the activity gets no result for
        // this request.
        if (policyManager.isAdminActive(adminComponent)) {
            return;
        }
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        // The activity must match request code 30607 in onActivityResult to see the user's answer.
        activity.startActivityForResult(intent, 30607);
    }

    public void removeAdmin() {
        // The admin is deactivated only if it is active, but listeners are notified either way.
        if (policyManager.isAdminActive(adminComponent)) {
            policyManager.removeActiveAdmin(adminComponent);
        }
        notifyListeners();
    }

    public interface DeviceAdminListener {
        void onAdminChanged();
    }
}
