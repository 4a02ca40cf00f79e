/*
 * Decides which foreground app or settings screen gets the password overlay, and keeps the
 * locked-package list in step with the database. The ScreenStateMonitor built in the constructor
 * reports foreground changes, auto-sync switch changes and screen events back here.
 * onForegroundChanged then asks LockScreenController either to show the lock for a key or to hide
 * it. lockType picks the relock rule: type 1 clears a key on unlock until the next screen on, and
 * type 2 also restarts a LockRecord with relockDelay. All state is loaded from LockDatabase and
 * AppLockPreferences when the singleton is first built.
 */
package app.lock;

import android.content.ContentResolver;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import locker.app.safe.applocker.R;

import app.applock.SettingsActivityMatcher;
import app.applock.AppLockPreferences;
import monitor.LockRecord;
import monitor.ScreenStateMonitor;
import database.LockDatabase;
import entity.AppInfo2;
import org.greenrobot.eventbus.EventBus;
import event.LockChangedEvent;
import toast.ToastUtils;
import util.ActivityStack;
import util.CollectionUtils;

/**
 * lockedPackages holds every package chosen for locking. packagesToLock holds the keys that
 * still show the lock when they come to the front. A key leaves that set after a successful unlock
 * (onPackageUnlocked). The set is refilled from lockedPackages on screen on (lock type 1) and on any
 * lock type change.
 */
public class LockManager implements ScreenStateMonitor.AppSwitchListener {

    private static volatile LockManager instance;
    private final ScreenStateMonitor screenMonitor;
    /**
     * Holds at most one LockRecord per package key. A record is created on the first type-2 unlock
     * of that key and reused afterwards; setLockType cancels every record but leaves them in the
     * list.
     */
    private final List<LockRecord> lockRecords;
    /**
     * The list returned by the database, used as is. lockApp and unlockApp change it and the
     * database together.
     */
    private final List<String> lockedPackages;
    private final Set<String> packagesToLock = new HashSet<>();
    private boolean lockEnabled;
    /**
     * Read from preferences at construction. setRelockDelay changes only this in-memory value.
     */
    private long relockDelay;
    private int lockType;
    private String preventUninstallPackage;
    /**
     * The last key the lock was shown for. onCurrentUnlocked and updateLockRecord act on this key.
     */
    private String currentPackage;

    public LockManager() {
        lockRecords = new ArrayList<>();
        screenMonitor = new ScreenStateMonitor(this);
        List<String> packages = LockDatabase.getInstance().getLockedPackages();
        lockedPackages = packages;
        // Every locked package starts out in packagesToLock, so each one shows the lock the first
        // time it comes to the front.
        packagesToLock.addAll(packages);
        lockEnabled = AppLockPreferences.getInstance().isAppLockEnabled();
        // Defaults to 0. With type 0, onPackageUnlocked removes nothing, so the lock shows on
        // every return to the app.
        lockType = AppLockPreferences.getInstance().getInt("save_lock_type", 0);
        relockDelay = AppLockPreferences.getInstance().getSaveCustomTimes();
        preventUninstallPackage = AppLockPreferences.getInstance().getPreventUninstallPackage();
    }

    public static LockManager getInstance() {
        if (instance == null) {
            synchronized (LockManager.class) {
                if (instance == null) {
                    instance = new LockManager();
                }
            }
        }
        return instance;
    }

    private void updateLockRecord() {
        // Linear search by package name. The first matching record is restarted and given the
        // current relock delay.
        for (LockRecord lockRecord : lockRecords) {
            if (lockRecord.getPackageName().equals(currentPackage)) {
                lockRecord.restart();
                lockRecord.setDelay(relockDelay);
                return;
            }
        }
        // If the key has no record yet, a new one is added with the current delay.
        LockRecord record = new LockRecord(currentPackage);
        record.setDelay(relockDelay);
        lockRecords.add(record);
    }

    public void startMonitor() {
        screenMonitor.start();
    }

    // The app info and USB settings pages are locked under their own pseudo package keys
    @Override
    public void onForegroundChanged(String packageName, String className) {
        // The real package is checked first. Settings screens are matched by class name only when
        // that package is not itself a key. For example, the installed-app details class in the
        // settings app, with the app info key in packagesToLock, locks under that key. Anything
        // else, including a locked package that is already unlocked, hides the overlay.
        if (packagesToLock != null && packagesToLock.contains(packageName)) {
            currentPackage = packageName;
            LockScreenController.getInstance().showLockFor(currentPackage);
        } else if (SettingsActivityMatcher.isSettingsPackage(packageName) && SettingsActivityMatcher.isInstalledAppDetails(className) && packagesToLock != null && packagesToLock.contains("com.prisario.alg.AppInfoPage")) {
            currentPackage = "com.prisario.alg.AppInfoPage";
            LockScreenController.getInstance().showLockFor(currentPackage);
        } else if (SettingsActivityMatcher.isSecurityCenterPackage(packageName) && SettingsActivityMatcher.isUsbDetailsActivity(className) && packagesToLock != null && packagesToLock.contains("com.prisario.alg.UsbConnection")) {
            currentPackage = "com.prisario.alg.UsbConnection";
            LockScreenController.getInstance().showLockFor(currentPackage);
        } else {
            LockScreenController.getInstance().hideLock();
        }
    }

    /**
     * While "Auto sync" is locked, a change of the switch is put back and waits for the password
     * (SyncSettings.disableSync applies it again, which then passes here as the unlocked change).
     */
    @Override
    public void onSyncSettingChanged(boolean on) {
        SyncSettings sync = SyncSettings.getInstance();
        // The change is held back only when sync handling is on, locking is enabled and the sync
        // key is still waiting in packagesToLock.
        if (sync.getSyncEnabled() && lockEnabled && packagesToLock.contains("com.prisario.alg.sync")) {
            sync.setSyncPaused(true);
            // Writes the opposite of the new value, which puts the master switch back as it was.
            ContentResolver.setMasterSyncAutomatically(!on);
            // Passes the sync key as a foreground package with no class. The first branch then
            // sets currentPackage to it and shows the lock.
            onForegroundChanged("com.prisario.alg.sync", null);
        } else {
            sync.enableSync();
        }
    }

    public void lockApp(AppInfo2 appInfo) {
        // Null or already-locked apps are ignored, so no duplicate database row or toast is
        // produced.
        if (appInfo == null || lockedPackages.contains(appInfo.getPackageName())) {
            return;
        }
        if (lockedPackages.add(appInfo.getPackageName())) {
            packagesToLock.add(appInfo.getPackageName());
            LockDatabase.getInstance().insert(appInfo);
            // Subscribers hear of a new lock through LockChangedEvent. unlockApp posts no event.
            EventBus.getDefault().post(new LockChangedEvent());
            ToastUtils.show(ActivityStack.getInstance().getContext().getResources().getString(R.string.locked) + ": " + appInfo.getName());
        }
    }

    public String getCurrentPackage() {
        return currentPackage;
    }

    public long getRelockDelay() {
        return relockDelay;
    }

    public int getLockType() {
        return lockType;
    }

    public int getLockedCount() {
        return CollectionUtils.size(lockedPackages);
    }

    public String getPreventUninstallPackage() {
        return preventUninstallPackage;
    }

    public boolean isLockEnabled() {
        return lockEnabled;
    }

    public boolean isScreenLocked() {
        return screenMonitor.isScreenLocked();
    }

    public boolean isLocked(String packageName) {
        return lockedPackages.contains(packageName);
    }

    public void stopMonitor() {
        screenMonitor.stop();
    }

    public void onScreenEvent(String action) {
        char eventType;
        // SCREEN_OFF maps to 0 and SCREEN_ON to 1. Any other action maps to 65535, the largest
        // char value, and is ignored.
        switch (action) {
            case "android.intent.action.SCREEN_OFF":
                eventType = 0;
                break;
            case "android.intent.action.SCREEN_ON":
                eventType = 1;
                break;
            default:
                eventType = 65535;
                break;
        }
        if (eventType != 0) {
            // Only type 1 refills packagesToLock at screen on, which relocks every package. For
            // other types, screen on changes nothing here.
            if (eventType == 1 && lockType == 1) {
                packagesToLock.clear();
                packagesToLock.addAll(lockedPackages);
                setScreenOn(true);
                return;
            }
            return;
        }
        // Screen off is passed to the monitor whatever the lock type.
        setScreenOff(true);
    }

    public void requireLockAgain(String packageName) {
        // Puts one key back without touching the database. The key need not be in lockedPackages.
        packagesToLock.add(packageName);
    }

    public void unlockApp(AppInfo2 appInfo) {
        if (appInfo == null || !lockedPackages.contains(appInfo.getPackageName())) {
            return;
        }
        // The key leaves both lists and the database, so it stops locking at once.
        if (lockedPackages.remove(appInfo.getPackageName())) {
            packagesToLock.remove(appInfo.getPackageName());
            LockDatabase.getInstance().delete(appInfo);
            ToastUtils.show(ActivityStack.getInstance().getContext().getResources().getString(R.string.unlocked) + ": " + appInfo.getName());
        }
    }

    public void setLockEnabled(boolean enabled) {
        lockEnabled = enabled;
        AppLockPreferences.getInstance().setAppLockEnabled(lockEnabled);
    }

    public void setRelockDelay(long delay) {
        relockDelay = delay;
    }

    public void notifyPackageChanged(String component) {
        screenMonitor.onPackageChanged(component);
    }

    public void onCurrentUnlocked() {
        onPackageUnlocked(currentPackage);
    }

    public void onPackageUnlocked(String packageName) {
        // A null or empty key is ignored, for example when nothing has been shown yet.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Type 1 drops the key until the next screen on. Type 2 drops it and restarts the relock
        // record for currentPackage, which is the same key when the call comes from
        // onCurrentUnlocked. Any other type keeps the key, so the app locks again at its next
        // foreground.
        if (lockType == 1) {
            packagesToLock.remove(packageName);
        } else if (lockType == 2) {
            packagesToLock.remove(packageName);
            updateLockRecord();
        }
    }

    public void setScreenOff(boolean screenOff) {
        screenMonitor.setScreenOff(screenOff);
    }

    public void setLockType(int type) {
        lockType = type;
        AppLockPreferences.getInstance().putInt("save_lock_type", type);
        // Cancelling every pending record and then refilling the set means a type change relocks
        // all packages immediately.
        if (CollectionUtils.size(lockRecords) > 0) {
            for (LockRecord lockRecord : lockRecords) {
                lockRecord.cancel();
            }
        }
        packagesToLock.clear();
        packagesToLock.addAll(lockedPackages);
    }

    public void setPreventUninstallPackage(String packageName) {
        // The value is saved to preferences before the in-memory field changes.
        AppLockPreferences.getInstance().setPreventUninstallPackage(packageName);
        preventUninstallPackage = packageName;
    }

    public void setScreenOn(boolean screenOn) {
        screenMonitor.setScreenOn(screenOn);
    }

    public void releaseMonitor() {
        screenMonitor.release();
    }
}
