/*
 * Variant of the purchase screen used when started with forExternal; each resume schedules the
 * lock overlay to be hidden 150 ms later under the "HideOverlayView" key.
 */
package com.prisario.lock.activity;

import app.lock.LockScreenController;

import task.DelayedTaskScheduler;

public class RemoveAdsActivityExternal extends RemoveAdsActivity {

    @Override
    protected void onResume() {
        super.onResume();
        DelayedTaskScheduler.postDelayed("HideOverlayView", () -> LockScreenController.getInstance().hideLock(), 150L);
    }

    @Override
    public void disableOverlay() {
    }
}
