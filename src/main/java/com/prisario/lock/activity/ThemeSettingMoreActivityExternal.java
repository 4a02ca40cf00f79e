/*
 * External variant of the theme grid: it leaves initAdView empty, hides the adapter's add item,
 * and calls hideLock 150 ms after each resume under the scheduler tag "HideOverlayView".
 */
package com.prisario.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.lock.LockScreenController;

import task.DelayedTaskScheduler;

public class ThemeSettingMoreActivityExternal extends ThemeSettingMoreActivity {
    /**
     * Opens this subclass with the same extras the parent reads.
     */
    public static void start(Context context, int passwordType, String themeType) {
        Intent intent = new Intent(context, ThemeSettingMoreActivityExternal.class);
        intent.putExtra("PasswordType", passwordType);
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
        super.initViews(rootView, savedInstanceState);
        // The adapter exists only after super.initViews has built the grid, so this must follow
        // it.
        adapter.setAddItemHidden(true);
    }
}
