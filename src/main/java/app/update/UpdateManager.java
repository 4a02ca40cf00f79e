/*
 * Decides whether to tell the user about an update and lets the user switch that reminder off. A
 * single shared instance answers checks by posting a result through DelayExecutor that always
 * reports no newer version. The hidden flag lives in AppLockPreferences under one key, and
 * checkUpdate reads it before it posts anything.
 */
package app.update;

import android.app.Activity;

import app.applock.AppLockPreferences;
import util.DelayExecutor;

/**
 * The update reminder: whether a newer version is known, and whether the user hid the reminder.
 * This build has no update server, so a check never finds a newer version.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();

    /** The outcome of a check. */
    public static class UpdateResult {
        private final boolean isNew;

        UpdateResult(boolean isNew) {
            this.isNew = isNew;
        }

        /** A newer version than the installed one exists. */
        public boolean isNew() {
            return isNew;
        }
    }

    public interface UpdateCallback {
        void onChecked(UpdateResult result);
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /** Reports the result on the main thread; nothing is reported while the reminder is hidden. */
    public void checkUpdate(Activity activity, final UpdateCallback callback) {
        // While hidden, the callback is never invoked at all, so callers must not wait for it.
        if (isReminderHidden()) {
            return;
        }
        // Posting, even for a fixed answer, means the callback always runs after checkUpdate has
        // returned, never inside it.
        DelayExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onChecked(new UpdateResult(false));
            }
        });
    }

    public boolean isReminderHidden() {
        // Defaults to false, so the reminder shows until setReminderHidden(true) is stored.
        return AppLockPreferences.getInstance().getBoolean("hide_update_reminder", false);
    }

    public void setReminderHidden(boolean hidden) {
        AppLockPreferences.getInstance().putBoolean("hide_update_reminder", hidden);
    }
}
