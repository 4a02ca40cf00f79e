package app.applock;

import android.content.Intent;
import android.os.Bundle;

import lifecycle.LockStateProvider;

/**
 * A lock is required from the start. Any started activity clears the requirement, and only the
 * window regaining focus after markReturningFromSettings brings it back.
 */
public class LockSession implements LockStateProvider {
    private boolean lockRequired = true;
    private boolean returningFromSettings = false;

    @Override
    public boolean isLockRequired() {
        return this.lockRequired;
    }

    public void markReturningFromSettings() {
        returningFromSettings = true;
    }

    public void onBackLocker(boolean hasFocus) {
        if (hasFocus && !lockRequired && returningFromSettings) {
            lockRequired = true;
        }
    }

    public void onActivityStarted(Intent intent, int switchEffect, Bundle bundle) {
        lockRequired = false;
        returningFromSettings = false;
    }
}
