/*
 * Shows every number or pattern resource matching a theme type in a three-column grid. initViews
 * reads the password type and theme type from the intent and builds the grid. The same query runs
 * again whenever a StyleListEvent is posted. On resume, visible holders receive the adapter's
 * select-all state, and the image cache is cleared when the screen is destroyed.
 */
package com.prisario.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import locker.app.safe.applocker.R;

import app.theme.ThemeManager;

import event.StyleListEvent;

import app.util.DensityUtil;

import decoration.SpaceItemDecoration;

import ui.adapters.ThemeListAdapter;
import ui.holders.ThemeStyleHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cache.ImageCacheManager;

public class ThemeSettingMoreActivity extends BaseLockActivity {
    /**
     * Protected so the external subclass can change it after initViews.
     */
    protected ThemeListAdapter adapter;
    /**
     * 2000 selects pattern resources and first adapter argument 1; every other value, including
     * the default 1000, selects number resources and argument 0.
     */
    private int passwordType;
    private String themeType;
    private RecyclerView recyclerView;

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        // Converts a spacing of 2 dp to pixels for this device's density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 2.0F)));
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThemeListAdapter(this,
                passwordType == 2000 ? 1 : 0,
                1);
        recyclerView.setAdapter(adapter);
        // The search takes the theme type as a one-element array with null as the second argument;
        // onEvent repeats exactly this query.
        adapter.setThemes(
                passwordType == 2000 ?
                        ThemeManager.getInstance().getSearchedPatternResources(
                                new String[]{themeType}, null) :
                        ThemeManager.getInstance().getSearchedNumberResources(
                                new String[]{themeType}, null));
    }

    public static void start(Context context, int passwordType, String themeType) {
        Intent intent = new Intent(context, ThemeSettingMoreActivity.class);
        intent.putExtra("PasswordType", passwordType);
        intent.putExtra("ThemeType", themeType);
        context.startActivity(intent);
    }

    /**
     * Passes the adapter's current select-all flag to each attached theme holder; a null recycler
     * view is skipped.
     */
    private void refreshHolders(RecyclerView recyclerView, ThemeListAdapter adapter) {
        if (recyclerView == null) return;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childView = recyclerView.getChildAt(i);
            if (childView == null) continue;
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
            if (viewHolder instanceof ThemeStyleHolder) {
                ((ThemeStyleHolder) viewHolder).updateState(adapter.isSelectAll());
            }
        }
    }

    @Override
    protected void onDestroy() {
        ImageCacheManager.clear();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StyleListEvent event) {
        adapter.setThemes(
                passwordType == 2000 ?
                        ThemeManager.getInstance().getSearchedPatternResources(
                                new String[]{themeType}, null) :
                        ThemeManager.getInstance().getSearchedNumberResources(
                                new String[]{themeType}, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHolders(recyclerView, adapter);
    }

    @Override
    protected boolean shouldShowToolbar() {
        return true;
    }

    /** Registers onEvent, so the list follows the catalogue when it arrives or changes. */
    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_setting_more;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // A missing extra falls back to 1000, which lists number resources.
        passwordType = getIntent().getIntExtra("PasswordType", 1000);
        themeType = getIntent().getStringExtra("ThemeType");
        ALCustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, R.string.theme);
        // Called last because it reads passwordType and themeType.
        setupRecyclerView();
    }
}
