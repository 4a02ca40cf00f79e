/*
 * Keeps the parent's two-row category layout for use over the lock screen. It hides both adapters'
 * add items, routes "more" taps to ThemeSettingMoreActivityExternal, and on each resume schedules
 * the lock overlay hide 150 ms later under the "HideOverlayView" key.
 */
package com.prisario.lock.activity;

import android.os.Bundle;
import android.view.View;

import locker.app.safe.applocker.R;

import app.lock.LockScreenController;

import task.DelayedTaskScheduler;

public class ThemeSettingChildActivityExternal extends ThemeSettingChildActivity {

    @Override
    public void skipOverlay() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.pin_more) {
            ThemeSettingMoreActivityExternal.start(this, 1000, themeType);
        } else if (id == R.id.pattern_more) {
            ThemeSettingMoreActivityExternal.start(this, 2000, themeType);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        DelayedTaskScheduler.postDelayed("HideOverlayView", new Runnable() {
            @Override
            public void run() {
                LockScreenController.getInstance().hideLock();
            }
        }, 150L);
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        super.initViews(contentView, savedInstanceState);
        // Must follow super.initViews, which creates both adapters.
        pinAdapter.setAddItemHidden(true);
        patternAdapter.setAddItemHidden(true);
    }

}
