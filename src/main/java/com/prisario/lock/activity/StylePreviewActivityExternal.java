/*
 * Runs the same style preview as StylePreviewActivity but as its own activity class, and hides the
 * LockScreenController lock view 150 ms after each resume. Its static start methods build intents
 * for this class, and its remove-ads page is opened with true instead of false.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.lock.LockScreenController;

import task.DelayedTaskScheduler;

import entity.ColorItem;
import entity.ThemeItem;

public class StylePreviewActivityExternal extends StylePreviewActivity {

    /**
     * Static methods hide the parent's rather than override them, so callers must go through this
     * class to launch this activity rather than the parent.
     */
    public static void start(Context context, ColorItem resourceEntity, ThemeItem backgroundItem) {
        startForResult(context, resourceEntity, backgroundItem, 20240828);
    }

    public static void startForResult(Context context, ColorItem resourceEntity, ThemeItem backgroundItem, int requestCode) {
        Intent starter = new Intent(context, StylePreviewActivityExternal.class);
        starter.putExtra("keyResourceEntity", resourceEntity);
        starter.putExtra("KeyColorBackgroundEntity", backgroundItem);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(starter, requestCode);
        } else {
            context.startActivity(starter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scheduled under the name "HideOverlayView" with a 150 ms delay after each resume.
        DelayedTaskScheduler.schedule("HideOverlayView", new Runnable() {
            @Override
            public void run() {
                LockScreenController.getInstance().hideLock();
            }
        }, 150L);
    }

    @Override
    public void openRemoveAds() {
        RemoveAdsActivity.start(this, true);
    }

    public void onBeforeApply() {
    }
}
