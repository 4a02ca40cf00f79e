/*
 * Shows a three-column grid of lock styles, patterns when the "PasswordType" extra is 2000 and
 * number styles for any other value. It also keeps the lock screen overlay hidden while the grid
 * is open. initViews reads the type, sets LockManager's screen-on flag, builds the adapter and
 * fills it from ResourceDownloader, and a delivered StyleListEvent refills it the same way.
 * onResume schedules hideLock 150 ms later under the "HideOverlayView" key. onBackPressed then
 * cancels that task, clears the screen-on flag, re-shows the lock unless a LockActivity is on
 * ActivityStack, and hands passwordType back as the input type before finishing.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import event.StyleListEvent;

import java.util.List;

import locker.app.safe.applocker.R;

import app.lock.LockManager;
import app.lock.LockScreenController;

import util.ActivityStack;
import app.util.DensityUtil;

import app.theme.ResourceDownloader;

import task.DelayedTaskScheduler;

import ui.adapters.ThemeListAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import decoration.SpaceItemDecoration;

import cache.ImageCacheManager;

public class ThemeActivityExternal extends BaseLockActivity {

    private RecyclerView recyclerView;
    private ThemeListAdapter themeAdapter;
    /**
     * Lock input type from the intent, 1000 when the extra is absent; 2000 selects pattern
     * resources and the pattern layout style, and the value is restored as the controller's input
     * type on back.
     */
    private int passwordType;

    /**
     * onResume schedules this 150 ms later under the "HideOverlayView" key.
     */
    private static void hideLock() {
        LockScreenController.getInstance().hideLock();
    }

    // Shows the lock again unless a LockActivity is still open
    private void stopLockIfNoActivity() {
        // The loop keeps scanning after a match; only whether any LockActivity is present matters,
        // e.g. a stack of just this activity leaves the flag false and showLock runs.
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

    /**
     * Overrides the base hook with an empty body, so calling it here does nothing.
     */
    @Override
    public void skipOverlay() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any returning child, such as the custom themes
        // screen, causes the whole grid to be rebound.
        themeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Cancelling first keeps a still-pending hideLock from running after showLock below and
        // hiding the lock that was just shown again.
        DelayedTaskScheduler.cancel("HideOverlayView");
        LockManager.getInstance().setScreenOn(false);
        stopLockIfNoActivity();
        LockScreenController.getInstance().setInputType(passwordType);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops cached images once the grid is gone.
        ImageCacheManager.clear();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StyleListEvent event) {
        // Same choice as in initViews: 2000 reloads pattern resources, anything else number
        // resources.
        themeAdapter.setThemes(passwordType == 2000 ? ResourceDownloader.getInstance().getPatternResources() : ResourceDownloader.getInstance().getNumberResources());
    }

    @Override
    protected void onResume() {
        super.onResume();
        DelayedTaskScheduler.postDelayed("HideOverlayView", () -> hideLock(), 150L);
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        super.initViews(contentView, savedInstanceState);
        // Defaults to 1000 when the extra is missing, which takes the number-style branch
        // everywhere below.
        passwordType = getIntent().getIntExtra("PasswordType", 1000);
        // Paired with setScreenOn(false) in onBackPressed.
        LockManager.getInstance().setScreenOn(true);
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.main_theme);
        findViewById(R.id.custom_themes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomThemesActivityExternal.start(ThemeActivityExternal.this);
            }
        });
        // The shared layout's downloads entry belongs to ThemeSettingActivity.
        findViewById(R.id.download).setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recycler_view);
        // The 2 dp gap is converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 2.0f)));
        int spanCount = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // The second adapter argument is 1 for pattern styles and 0 otherwise, matching the
        // resource list chosen below.
        int layoutStyle = passwordType == 2000 ? 1 : 0;
        themeAdapter = new ThemeListAdapter(this, layoutStyle, 1);
        // Hides the adapter's add item, so the grid lists only existing styles.
        themeAdapter.setAddItemHidden(true);
        recyclerView.setAdapter(themeAdapter);
        themeAdapter.setThemes(passwordType == 2000 ? ResourceDownloader.getInstance().getPatternResources() : ResourceDownloader.getInstance().getNumberResources());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

}
