/*
 * The same download screen started under its own class as an entry point from outside the app. A
 * built-in or finished resource opens StylePreviewActivityExternal instead, and each resume
 * schedules the lock to be hidden 150 ms later under "HideOverlayView".
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.lock.LockScreenController;

import task.DelayedTaskScheduler;

import entity.ColorItem;
import entity.ThemeItem;

/**
 * 外部入口：下载完成后跳转到 StylePreviewActivityExternal
 */
public class DownloadProgressActivityExternal extends DownloadProgressActivity {

    /**
     * Same launch rule as the base start, but targeting this class so the overrides below apply.
     */
    public static void start(Context context, ColorItem resourceEntity) {
        Intent intent = new Intent(context, DownloadProgressActivityExternal.class);
        intent.putExtra("keyResourceEntity", resourceEntity);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 20240832);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void openStylePreview() {
        StylePreviewActivityExternal.start(this, resourceEntity, new ThemeItem());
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
     * Empty override, so the base class's disableOverlay behaviour is skipped.
     */
    @Override
    public void disableOverlay() {

    }
}
