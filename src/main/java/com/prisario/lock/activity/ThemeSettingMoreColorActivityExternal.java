/*
 * External variant of the style grid: it leaves initAdView empty, marks the adapter as external
 * and, 150 ms after each resume, calls hideLock under the scheduler tag "HideOverlayView".
 */
package com.prisario.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.lock.LockScreenController;

import task.DelayedTaskScheduler;

import entity.ColorItem;

public class ThemeSettingMoreColorActivityExternal extends ThemeSettingMoreColorActivity {
    /**
     * Opens this subclass with the same extras the parent reads.
     */
    public static void start(Context context, ColorItem resourceEntity, String themeType) {
        Intent intent = new Intent(context, ThemeSettingMoreColorActivityExternal.class);
        intent.putExtra("ResourceEntity", resourceEntity);
        intent.putExtra("ThemeType", themeType);
        context.startActivity(intent);
    }

    @Override
    public void initAdView() {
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
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Must run first, since the parent creates the adapter in its initViews.
        super.initViews(rootView, savedInstanceState);
        // With no resource the parent leaves the grid without an adapter.
        if (adapter != null) {
            adapter.setExternal(true);
        }
    }
}
