/*
 * Wallpaper download screen that skips the inherited lock check and, 150 ms after every resume,
 * schedules the lock screen to be hidden under the task name HideOverlayView.
 */
package com.prisario.lock.activity;

import app.lock.LockScreenController;

import task.DelayedTaskScheduler;

public class WallpaperDownloadActivityExternal extends WallpaperDownloadActivity {

    @Override
    protected void onResume() {
        super.onResume();
        DelayedTaskScheduler.schedule(
                "HideOverlayView",
                new Runnable() {
                    @Override
                    public void run() {
                        LockScreenController.getInstance().hideLock();
                    }
                }, 150L);
    }

    @Override
    public void checkLockScreen() {
        // ignore
    }
}
