/*
 * Runs the same wallpaper editor under its own activity class as an entry point from outside the
 * app. On every resume it schedules LockScreenController to hide the lock 150 ms later under the
 * "HideOverlayView" key.
 */
package com.prisario.lock.activity;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import app.lock.LockScreenController;

import task.DelayedTaskScheduler;

/**
 * 外部入口
 */
public class CustomWallpaperEditActivityExternal extends CustomWallpaperEditActivity {

    /**
     * Same launch rules as the base class, but targeting this class so the overrides below apply.
     */
    public static void start(AppCompatActivity activity, Uri uri) {
        Intent intent = new Intent(activity, CustomWallpaperEditActivityExternal.class);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    public static void startModify(AppCompatActivity activity, String id) {
        Intent intent = new Intent(activity, CustomWallpaperEditActivityExternal.class);
        intent.putExtra("ModifyName", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DelayedTaskScheduler.schedule("HideOverlayView", new Runnable() {
            @Override
            public void run() {
                LockScreenController.getInstance().hideLock();
            }
        }, 150);
    }

    /**
     * Empty override, so the base class's disableOverlay behaviour does not run here.
     */
    @Override
    public void disableOverlay() {

    }
}
