/*
 * Tracks the front app and reports it to an AppSwitchListener. start posts this Runnable on
 * DelayExecutor; each run polls usage events, and report compares the newest front app with the
 * last one reported before calling the listener. onPackageChanged feeds the same setFront and
 * report steps from accessibility events, so both sources share frontPackage and lastPackage.
 * setScreenOff and setScreenOn clear lastPackage, so the next poll reports the current app again.
 */
package monitor;

import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import app.applock.SettingsActivityMatcher;

import util.ActivityStack;
import util.DelayExecutor;

/**
 * Watches which app is in front: polls UsageStatsManager every 300 ms while the screen is on, and
 * also takes the windows the accessibility service reports. Each change of the front app (other
 * than this app) goes to the listener once. It also keeps the flag that this app's own screens
 * need their lock (isScreenLocked). The recents screen counts as the app "com.prisario.alg.recent",
 * and each poll also reports a change of the device's auto-sync switch.
 */
public class ScreenStateMonitor implements Runnable {
    private static final long POLL_INTERVAL = 300L;
    private final AppSwitchListener listener;
    private boolean running;
    private boolean screenOff;
    /**
     * Start of the next usage-events query window, in wall-clock milliseconds.
     */
    private long lastQueryTime;
    /**
     * Latest front app seen; lastPackage and lastClass hold the last one reported.
     */
    private String frontPackage;
    private String frontClass;
    private String lastPackage;
    private String lastClass;
    /**
     * Last seen value of the auto-sync switch, compared on every run.
     */
    private boolean masterSync;

    public interface AppSwitchListener {
        void onForegroundChanged(String packageName, String className);

        void onSyncSettingChanged(boolean on);
    }

    public ScreenStateMonitor(AppSwitchListener listener) {
        this.listener = listener;
    }

    private Context getContext() {
        return ActivityStack.getInstance().getContext();
    }

    public void start() {
        // The running guard keeps a second start from posting a second polling chain.
        if (!running) {
            running = true;
            // The first window reaches 10 s back, so the app already in front is found on the
            // first poll.
            lastQueryTime = System.currentTimeMillis() - 10000L;
            masterSync = ContentResolver.getMasterSyncAutomatically();
            DelayExecutor.getInstance().post(this);
        }
    }

    public void stop() {
        running = false;
        // Removes a pending run; a run already under way also stops, because run checks running.
        DelayExecutor.getInstance().removeCallbacks(this);
    }

    /** Stops polling and forgets the front app, so a later start reports it again. */
    public void release() {
        stop();
        frontPackage = null;
        lastPackage = null;
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        PowerManager power = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // Polling is skipped while the screen is off or the keyguard is locked, but the next run
        // is still scheduled, so polling resumes by itself.
        if ((power == null || power.isInteractive()) && (keyguard == null || !keyguard.isKeyguardLocked())) {
            poll();
            report();
            if (ContentResolver.getMasterSyncAutomatically() != masterSync) {
                // The value differs from masterSync, so !masterSync is the new state.
                listener.onSyncSettingChanged(!masterSync);
                // The listener may have put the switch back.
                masterSync = ContentResolver.getMasterSyncAutomatically();
            }
        }
        // Scheduled after the work, so the 300 ms counts from the end of each run.
        DelayExecutor.getInstance().postDelayed(this, POLL_INTERVAL);
    }

    private void poll() {
        UsageStatsManager manager = (UsageStatsManager) getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Each event is read once, because the next query starts where this one ended.
        UsageEvents events = manager.queryEvents(lastQueryTime, now);
        lastQueryTime = now;
        // One Event object is reused for every read.
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            // Events come in time order, so the last MOVE_TO_FOREGROUND in the window decides the
            // front app.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                setFront(event.getPackageName(), event.getClassName());
            }
        }
    }

    /** Records the front app; this app's own windows (lock screens, settings) are skipped. */
    private void setFront(String packageName, String className) {
        // This app's own package never becomes the front app, so the previous app stays in front
        // while a lock screen shows.
        if (!getContext().getPackageName().equals(packageName)) {
            // E.g. a class "com.x.RecentsActivity" is stored under the package
            // "com.prisario.alg.recent".
            frontPackage = className != null && className.endsWith("RecentsActivity") ? "com.prisario.alg.recent" : packageName;
            frontClass = className;
        }
    }

    /**
     * A screen change inside the app in front is no app switch (an unlocked app keeps its unlock),
     * except into or out of the settings pages that are locked on their own (app info, USB).
     */
    private void report() {
        // Example: within com.android.settings, a change between two classes that are both not
        // locked pages returns early and keeps lastClass, while a move into or out of app details
        // is reported. A null front package, before any event, also returns.
        if (frontPackage == null || frontPackage.equals(lastPackage) && (TextUtils.equals(frontClass, lastClass)
                || !isLockedPage(frontClass) && !isLockedPage(lastClass))) {
            return;
        }
        // The last values change only when a change is reported.
        lastPackage = frontPackage;
        lastClass = frontClass;
        listener.onForegroundChanged(frontPackage, frontClass);
    }

    private static boolean isLockedPage(String className) {
        return SettingsActivityMatcher.isInstalledAppDetails(className) || SettingsActivityMatcher.isUsbDetailsActivity(className);
    }

    /** A window change from the accessibility service, as a flattened "package/class" name. */
    public void onPackageChanged(String component) {
        // Returns null for text without a '/', and that text is ignored.
        ComponentName name = ComponentName.unflattenFromString(component);
        if (name != null && !TextUtils.isEmpty(name.getPackageName())) {
            setFront(name.getPackageName(), name.getClassName());
            report();
        }
    }

    /** True while this app's own screens must show their lock before their content. */
    public boolean isScreenLocked() {
        return screenOff;
    }

    public void setScreenOff(boolean screenOff) {
        this.screenOff = screenOff;
        if (screenOff) {
            // Clearing lastPackage makes the next poll report the front app even if it has not
            // changed.
            lastPackage = null;
        }
    }

    /** With on true, the app in front is reported again at the next poll. */
    public void setScreenOn(boolean on) {
        if (on) {
            lastPackage = null;
        }
    }
}
