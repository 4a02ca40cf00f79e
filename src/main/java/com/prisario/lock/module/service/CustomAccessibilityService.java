/*
 * isEnabled reads the system's list of enabled accessibility services and compares each entry with
 * this class's component. onAccessibilityEvent filters window-state changes down to real
 * activities by asking the package manager for the activity, and passes the flattened component
 * name to LockManager.
 */
package com.prisario.lock.module.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import app.lock.LockManager;
import util.ActivityStack;

/**
 * Reports each new window (TYPE_WINDOW_STATE_CHANGED) to the lock engine as a front-app change,
 * which locks an app at once instead of at the next usage-stats poll.
 */
public class CustomAccessibilityService extends AccessibilityService {

    /** True when the user has turned this service on in the accessibility settings. */
    public static boolean isEnabled() {
        Context context = ActivityStack.getInstance().getContext();
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName self = new ComponentName(context, CustomAccessibilityService.class);
        // The setting is a colon-separated list of flattened component names; unflattenFromString
        // returns null for a malformed entry, and equals with null is false.
        for (String name : enabled.split(":")) {
            if (self.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /** Only activity windows count: dialogs, the keyboard or the status bar keep the app in front. */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getPackageName() == null || event.getClassName() == null) {
            return;
        }
        ComponentName component = new ComponentName(event.getPackageName().toString(), event.getClassName().toString());
        try {
            // getActivityInfo throws NameNotFoundException for classes that are not declared
            // activities, which is how other windows are skipped.
            getPackageManager().getActivityInfo(component, 0);
            // Sent in flattenToString form, package and class joined by a slash.
            LockManager.getInstance().notifyPackageChanged(component.flattenToString());
        } catch (PackageManager.NameNotFoundException e) {
            // Not an activity.
        }
    }

    @Override
    public void onInterrupt() {
    }
}
