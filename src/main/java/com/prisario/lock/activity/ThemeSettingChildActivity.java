/*
 * Shows one theme category as two horizontal rows, PIN styles and pattern styles, each filtered by
 * the "ThemeType" extra and given half of the content view's height. initViews wires the two
 * "more" buttons, builds both adapters and loads them. It then registers a global layout listener
 * on R.id.content that resizes both sections when the measured height changes, and onDestroy
 * removes that listener. A StyleListEvent reloads both lists, and onResume refreshes the visible
 * holders' download and selection state without rebinding them.
 */
package com.prisario.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import event.StyleListEvent;

import java.util.List;

import locker.app.safe.applocker.R;

import app.applock.LockThemeManager;

import app.theme.ThemeManager;

import cache.ImageCacheManager;

import ui.adapters.ThemeListAdapter;

import ui.holders.ThemeStyleHolder;

import entity.ColorItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeSettingChildActivity extends BaseLockActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    protected RecyclerView patternRecyclerView;
    protected ThemeListAdapter patternAdapter;
    protected RecyclerView pinRecyclerView;
    protected ThemeListAdapter pinAdapter;
    protected String themeType;
    /**
     * Holds R.id.content, not the view passed to initViews; its measured height sets both section
     * heights.
     */
    protected View contentView;

    private void initPinRecycler() {
        pinRecyclerView = findViewById(R.id.pin_recycler_view);
        pinRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The second argument is 0 for PIN styles here and 1 for pattern styles below.
        pinAdapter = new ThemeListAdapter(this, 0, 0);
        pinRecyclerView.setAdapter(pinAdapter);
    }

    private void initPatternRecycler() {
        patternRecyclerView = findViewById(R.id.pattern_recycler_view);
        patternRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        patternAdapter = new ThemeListAdapter(this, 1, 0);
        patternRecyclerView.setAdapter(patternAdapter);
    }

    public static void start(Context context, String theme) {
        Intent intent = new Intent(context, ThemeSettingChildActivity.class);
        intent.putExtra("ThemeType", theme);
        context.startActivity(intent);
    }

    private void refreshHolders(RecyclerView recyclerView, ThemeListAdapter adapter) {
        if (recyclerView == null) return;
        // Only attached children are visited; rows off screen pick up state when they are bound
        // later.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childView = recyclerView.getChildAt(i);
            if (childView == null) continue;
            RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(childView);
            // Views whose holder is not a ThemeStyleHolder are skipped.
            if (childViewHolder instanceof ThemeStyleHolder) {
                ThemeStyleHolder holder = (ThemeStyleHolder) childViewHolder;
                holder.updateDownloadVisibility();
                // Each holder gets the adapter's select-all flag, so visible rows match the
                // adapter without a full rebind.
                holder.updateState(adapter.isSelectAll());
            }
        }
    }

    private void loadThemeLists() {
        // The category goes in as a one-element filter array, together with the currently chosen
        // style key from LockThemeManager.
        List<ColorItem> pinItems = ThemeManager.getInstance().getSearchedNumberResources(new String[]{themeType}, LockThemeManager.getNumberStyleKey());
        pinAdapter.setThemes(pinItems);
        List<ColorItem> patternItems = ThemeManager.getInstance().getSearchedPatternResources(new String[]{themeType}, LockThemeManager.getPatternStyleKey());
        patternAdapter.setThemes(patternItems);
    }

    private void adjustPinHeight() {
        View pinLayout = findViewById(R.id.pin_layout);
        ViewGroup.LayoutParams lp = pinLayout.getLayoutParams();
        // Integer division, e.g. a 1001 px content view gives each section 500 px.
        lp.height = contentView.getMeasuredHeight() / 2;
        pinLayout.setLayoutParams(lp);
    }

    private void adjustPatternHeight() {
        View patternLayout = findViewById(R.id.pattern_layout);
        ViewGroup.LayoutParams lp = patternLayout.getLayoutParams();
        lp.height = contentView.getMeasuredHeight() / 2;
        patternLayout.setLayoutParams(lp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.pin_more) {
            // 1000 opens the PIN styles list and 2000 the pattern list for this category.
            ThemeSettingMoreActivity.start(this, 1000, themeType);
        } else if (id == R.id.pattern_more) {
            ThemeSettingMoreActivity.start(this, 2000, themeType);
        }

    }

    @Override
    protected void onDestroy() {
        ImageCacheManager.clear();
        // Removes the listener added in initViews so the view tree stops calling back into a
        // destroyed activity.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StyleListEvent event) {
        loadThemeLists();
    }

    @Override
    public void onGlobalLayout() {
        // Only when the content height changed: resizing requests another layout pass.
        if (findViewById(R.id.pin_layout).getLayoutParams().height == contentView.getMeasuredHeight() / 2) return;
        // E.g. content measured at 1600 px sets both sections to 800; the next pass sees 800 ==
        // 800 and returns. Only the PIN section's height is checked.
        adjustPinHeight();
        adjustPatternHeight();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshHolders returns early if a RecyclerView was never set.
        refreshHolders(pinRecyclerView, pinAdapter);
        refreshHolders(patternRecyclerView, patternAdapter);
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    /** Registers onEvent, so the list follows the catalogue when it arrives or changes. */
    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        super.initViews(contentView, savedInstanceState);
        // May be null when started without the extra; it is then passed as the title key and the
        // search filter.
        this.themeType = getIntent().getStringExtra("ThemeType");
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, ThemeManager.getInstance().getThemeStringResource(themeType));
        findViewById(R.id.pin_more).setOnClickListener(this);
        findViewById(R.id.pattern_more).setOnClickListener(this);
        // Both adapters must exist before loadThemeLists, which calls setThemes on them.
        initPinRecycler();
        initPatternRecycler();
        loadThemeLists();
        this.contentView = findViewById(R.id.content);
        // Registered last, after contentView is assigned, because onGlobalLayout reads its
        // measured height.
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_setting_child;
    }

}
