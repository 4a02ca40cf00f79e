/*
 * Holds process-wide sync flags in a lazily created singleton. Reads and writes are plain field
 * accesses with no persistence, so every value returns to the constructor's defaults when the
 * process restarts. enableSync sets enabled and clears paused. disableSync clears enabled and also
 * changes the system master auto-sync setting through ContentResolver.
 */
package app.lock;

import android.content.ContentResolver;

public class SyncSettings {
    private static volatile SyncSettings instance;
    private boolean syncEnabled;
    private boolean syncPaused;
    private boolean resumeOnBoot;
    private boolean forced;
    private boolean initialized;

    private SyncSettings() {
        syncEnabled = true;
        syncPaused = false;
        resumeOnBoot = true;
        initialized = false;
        forced = true;
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static SyncSettings getInstance() {
        if (instance == null) {
            synchronized (SyncSettings.class) {
                if (instance == null) {
                    instance = new SyncSettings();
                }
            }
        }
        return instance;
    }

    public boolean getSyncEnabled() {
        return syncEnabled;
    }

    public boolean getSyncPaused() {
        return syncPaused;
    }

    public void enableSync() {
        setSyncEnabled(true);
        setSyncPaused(false);
    }

    public void setResumeOnBoot(boolean value) {
        resumeOnBoot = value;
    }

    public void setSyncEnabled(boolean value) {
        syncEnabled = value;
    }

    public void setSyncPaused(boolean value) {
        syncPaused = value;
    }

    public void disableSync() {
        setSyncEnabled(false);
        ContentResolver.setMasterSyncAutomatically(!ContentResolver.getMasterSyncAutomatically());
    }
}
