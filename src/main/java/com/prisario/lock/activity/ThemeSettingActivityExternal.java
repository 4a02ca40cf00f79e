/*
 * Runs the theme category list over the lock screen. It reuses the parent's list and config
 * loading but replaces navigation, so taps open external screens chosen by LockThemeManager's
 * current password model. onResume schedules the lock overlay hide 150 ms later under
 * "HideOverlayView" and hides the custom-themes entry when there are none. onBackPressed cancels
 * that task, clears the screen-on flag, re-shows the lock unless a LockActivity is on
 * ActivityStack, and restores the input type taken from the "PasswordType" extra.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import event.ThemeChangedEvent;

import java.util.List;

import locker.app.safe.applocker.R;

import app.lock.LockManager;
import app.lock.LockScreenController;

import util.ActivityStack;
import util.CollectionUtils;

import app.applock.LockThemeManager;
import app.applock.CustomThemeManager;

import task.DelayedTaskScheduler;

import entity.ColorItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeSettingActivityExternal extends ThemeSettingActivity {

    public static void startWithPasswordType(Context context, int type) {
        Intent intent = new Intent(context, ThemeSettingActivityExternal.class);
        // NEW_TASK is required when the caller's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PasswordType", type);
        context.startActivity(intent);
    }

    /**
     * Read in initViews with 0 as default, and only used to restore the input type on back.
     */
    private int passwordType;

    // Shows the lock again unless a LockActivity is still open
    private void closeLockIfNoActivity() {
        List<Activity> activities = ActivityStack.getInstance().getActivities();
        boolean lockActivityOpen = false;
        for (Activity activity : activities) {
            if (activity instanceof LockActivity) {
                lockActivityOpen = true;
            }
        }
        if (!lockActivityOpen) {
            LockScreenController.getInstance().showLock();
        }
    }

    @Override
    public void skipOverlay() {
    }

    @Override
    protected void openCustomThemes() {
        CustomThemesActivityExternal.start(this);
    }

    @Override
    protected void openDownloads() {
        startActivity(new Intent(this, WallpaperDownloadActivityExternal.class));
    }

    @Override
    protected void openThemeChild(String theme) {
        // This local hides the field: the branch follows LockThemeManager's current model, not the
        // intent extra.
        int passwordType = LockThemeManager.getPasswordModelValue();
        // 1000 and 3000 both open the list started as 1000, the same value the PIN "more" button
        // uses; 2000 opens the pattern list; any other value opens nothing.
        switch (passwordType) {
            case 1000:
            case 3000:
                ThemeSettingMoreActivityExternal.start(this, 1000, theme);
                break;
            case 2000:
                ThemeSettingMoreActivityExternal.start(this, 2000, theme);
                break;
            default:
                break;
        }
    }

    @Override
    protected void openThemeChildColor(String theme) {
        int passwordType = LockThemeManager.getPasswordModelValue();
        switch (passwordType) {
            case 1000:
            case 3000:
                ThemeSettingChildColorActivityExternal.start(this, theme);
                break;
            case 2000:
                // The pattern branch needs a ColorItem; when findPatternTheme returns null the tap
                // does nothing.
                ColorItem patternColorItem = ThemeSettingChildColorActivity.findPatternTheme();
                if (patternColorItem == null) {
                    return;
                }
                ThemeSettingMoreColorActivityExternal.start(this, patternColorItem, theme);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelled before showLock so a pending hide cannot undo it.
        DelayedTaskScheduler.cancel("HideOverlayView");
        LockManager.getInstance().setScreenOn(false);
        closeLockIfNoActivity();
        LockScreenController.getInstance().setInputType(passwordType);
        super.onBackPressed();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangedEvent event) {
        // Declared again with @Subscribe so this override is itself a subscriber; it only
        // delegates to the parent's rebind.
        super.onEvent(event);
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
        // E.g. zero custom themes hides the entry; with one or more its visibility is left as it
        // is.
        if (CollectionUtils.size(CustomThemeManager.getInstance().getCustomThemes()) == 0) {
            customThemesView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        super.initViews(contentView, savedInstanceState);
        // Defaults to 0 here, unlike the 1000 default in ThemeActivityExternal.
        passwordType = getIntent().getIntExtra("PasswordType", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_setting;
    }

}
