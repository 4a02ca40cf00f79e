/*
 * Variant of the password screen that can be started from any context, since it launches with
 * FLAG_ACTIVITY_NEW_TASK. It skips the lock-screen check and hides the lock overlay 150 ms after
 * each resume, then shows the lock again when the user backs out.
 */
package com.prisario.lock.activity;

import android.content.Context;
import android.content.Intent;

import app.lock.LockScreenController;

import task.DelayedTaskScheduler;

public class ALPasswordActivityExternal extends ALPasswordActivity {

    public static void start(Context context, String operation) {
        Intent intent = new Intent(context, ALPasswordActivityExternal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_operation", operation);
        context.startActivity(intent);
    }

    @Override
    public void checkLockScreen() {
    }

    @Override
    public void onBackPressed() {
        // The pending hide is cancelled first, so a queued task cannot hide the lock right after
        // it is shown again.
        DelayedTaskScheduler.cancel("HideOverlayView");
        LockScreenController.getInstance().showLock();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted under the same key that onBackPressed cancels.
        DelayedTaskScheduler.postDelayed("HideOverlayView", new Runnable() {
            @Override
            public void run() {
                LockScreenController.getInstance().hideLock();
            }
        }, 150);
    }

}
