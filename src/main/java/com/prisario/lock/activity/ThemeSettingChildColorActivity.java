/*
 * Shows up to three horizontal preview rows of lock styles, two drawn from the number resources
 * and one from the pattern resources, filtered by a theme type passed in the starting intent.
 * Tapping a row's more button opens a full grid for that row. initViews reads the type, wires the
 * buttons and builds each row through its setup method. It then registers a global layout listener
 * that makes every section half the content height. A row's adapter stays null when its resource
 * id is absent from the downloaded lists, onClick checks for that, and onResume redraws the
 * selection marks of visible items.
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

import java.util.List;

import locker.app.safe.applocker.R;

import app.theme.ResourceDownloader;
import app.theme.ThemeManager;

import app.applock.AppLockPreferences;
import app.applock.LockThemeManager;

import ui.adapters.StylePreviewAdapter;

import entity.ColorItem;

public class ThemeSettingChildColorActivity extends BaseLockActivity
        implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * These adapters are null until the matching setup method finds its resource, and the external
     * subclass reads them after initViews.
     */
    protected StylePreviewAdapter pinAdapter;
    protected StylePreviewAdapter pin2Adapter;
    protected StylePreviewAdapter patternAdapter;
    protected RecyclerView pinRecyclerView;
    protected RecyclerView pin2RecyclerView;
    protected RecyclerView patternRecyclerView;
    /**
     * This holds the raw "ThemeType" extra: only "Color" and "Gradient", in any case, give the
     * rows styles, and any other value, including null, leaves them empty.
     */
    protected String themeType;
    protected View pinLayout;
    protected View pin2Layout;
    protected View patternLayout;
    /**
     * The content's measured height sets the section heights; it is assigned last in initViews, so
     * it is still null while the setup methods run.
     */
    protected View contentView;

    /**
     * Linear search of the number resources for id "0002"; it returns the first match, or null
     * when the list is empty or has no such entry.
     */
    public static ColorItem findPinTheme() {
        List<ColorItem> list = ResourceDownloader.getInstance().getNumberResources();
        for (ColorItem themeStyle : list) {
            if ("0002".equals(themeStyle.getId())) {
                return themeStyle;
            }
        }
        return null;
    }

    /**
     * Same search as findPinTheme but for id "0001"; this entry feeds the second row.
     */
    public static ColorItem findPin2Theme() {
        List<ColorItem> list = ResourceDownloader.getInstance().getNumberResources();
        for (ColorItem themeStyle : list) {
            if ("0001".equals(themeStyle.getId())) {
                return themeStyle;
            }
        }
        return null;
    }

    /**
     * Searches the pattern resources, not the number ones, for id "0002".
     */
    public static ColorItem findPatternTheme() {
        List<ColorItem> list = ResourceDownloader.getInstance().getPatternResources();
        for (ColorItem themeStyle : list) {
            if ("0002".equals(themeStyle.getId())) {
                return themeStyle;
            }
        }
        return null;
    }

    private void setupPinList() {
        pinRecyclerView = findViewById(R.id.pin_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pinRecyclerView.setLayoutManager(layoutManager);
        // The layout manager is set before this check, so a missing resource leaves a configured
        // but empty row.
        ColorItem entity = findPinTheme();
        if (entity == null) {
            return;
        }
        pinAdapter = new StylePreviewAdapter(this, entity, 0);
        // The saved background is passed only while the active number style key is "0002", the id
        // this row shows; otherwise the literal "Invalid" goes to ThemeManager.
        String selectedTheme = "Invalid";
        if ("0002".equals(LockThemeManager.getNumberStyleKey())) {
            selectedTheme = AppLockPreferences.getInstance().getSaveNumberStyleBackground0002();
        }
        // Color maps this row to number set B and Gradient to set D, while the second row uses A
        // and C; ThemeSettingMoreColorActivity repeats this mapping by resource id.
        if ("Color".equalsIgnoreCase(themeType)) {
            pinAdapter.setStyles(ThemeManager.getInstance().getNumberSetB(selectedTheme));
        } else if ("Gradient".equalsIgnoreCase(themeType)) {
            pinAdapter.setStyles(ThemeManager.getInstance().getNumberSetD(selectedTheme));
        }
        pinRecyclerView.setAdapter(pinAdapter);
    }

    private void setupPin2List() {
        // Made visible before the null check, so the section shows even when its row has no
        // resource; the external subclass may hide it again after initViews.
        pin2Layout.setVisibility(View.VISIBLE);
        pin2RecyclerView = findViewById(R.id.pin2_recycler_view);
        pin2RecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ColorItem entity = findPin2Theme();
        if (entity == null) {
            return;
        }
        pin2Adapter = new StylePreviewAdapter(this, entity, 0);
        String selectedTheme = "Invalid";
        if ("0001".equals(LockThemeManager.getNumberStyleKey())) {
            selectedTheme = AppLockPreferences.getInstance().getSaveNumberStyleBackground0001();
        }
        if ("Color".equalsIgnoreCase(themeType)) {
            pin2Adapter.setStyles(ThemeManager.getInstance().getNumberSetA(selectedTheme));
        } else if ("Gradient".equalsIgnoreCase(themeType)) {
            pin2Adapter.setStyles(ThemeManager.getInstance().getNumberSetC(selectedTheme));
        }
        pin2RecyclerView.setAdapter(pin2Adapter);
    }

    private void setupPatternList() {
        patternRecyclerView = findViewById(R.id.pattern_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        patternRecyclerView.setLayoutManager(layoutManager);
        ColorItem entity = findPatternTheme();
        if (entity == null) {
            return;
        }
        patternAdapter = new StylePreviewAdapter(this, entity, 0);
        String selectedTheme = "Invalid";
        // Checks the pattern style key, not the number one, before reading the saved pattern
        // background.
        if ("0002".equals(LockThemeManager.getPatternStyleKey())) {
            selectedTheme = AppLockPreferences.getInstance().getSavePatternStyleBackground0002();
        }
        if ("Color".equalsIgnoreCase(themeType)) {
            patternAdapter.setStyles(ThemeManager.getInstance().getPatternSetA(selectedTheme));
        } else if ("Gradient".equalsIgnoreCase(themeType)) {
            patternAdapter.setStyles(ThemeManager.getInstance().getPatternSetB(selectedTheme));
        }
        patternRecyclerView.setAdapter(patternAdapter);
    }

    /**
     * The "ThemeType" key must match the one read in initViews.
     */
    public static void start(Context context, String themeType) {
        Intent intent = new Intent(context, ThemeSettingChildColorActivity.class);
        intent.putExtra("ThemeType", themeType);
        context.startActivity(intent);
    }

    /**
     * Walks only the child views attached to the RecyclerView and asks each style holder to redraw
     * its mark; a null recycler view is ignored.
     */
    private void refreshHolders(RecyclerView recyclerView) {
        if (recyclerView == null) return;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childView = recyclerView.getChildAt(i);
            if (childView == null) continue;
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
            if (viewHolder instanceof StylePreviewAdapter.StyleViewHolder) {
                ((StylePreviewAdapter.StyleViewHolder) viewHolder).updateSelectedMark();
            }
        }
    }

    /**
     * Integer division of the measured height, so 1601 pixels gives 800; the value is only
     * meaningful after measurement, which is why it runs from onGlobalLayout.
     */
    private void adjustPinHeight() {
        ViewGroup.LayoutParams layoutParams = pinLayout.getLayoutParams();
        layoutParams.height = contentView.getMeasuredHeight() / 2;
        pinLayout.setLayoutParams(layoutParams);
    }

    private void adjustPin2Height() {
        ViewGroup.LayoutParams layoutParams = pin2Layout.getLayoutParams();
        layoutParams.height = contentView.getMeasuredHeight() / 2;
        pin2Layout.setLayoutParams(layoutParams);
    }

    private void adjustPatternHeight() {
        ViewGroup.LayoutParams layoutParams = patternLayout.getLayoutParams();
        layoutParams.height = contentView.getMeasuredHeight() / 2;
        patternLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // The two number buttons pick an adapter and fall through to the shared start below; the
        // pattern button is handled inline and returns, as does any other id.
        StylePreviewAdapter adapter = null;
        int id = view.getId();
        if (id == R.id.pin_more) {
            adapter = pinAdapter;
        } else if (id == R.id.pin2_more) {
            adapter = pin2Adapter;
        } else {
            if (id == R.id.pattern_more && patternAdapter != null) {
                ThemeSettingMoreColorActivity.start(this, patternAdapter.getTheme(), themeType);
            }
            return;
        }
        // A row whose resource is not listed yet has no adapter, so its button does nothing.
        if (adapter != null) {
            ThemeSettingMoreColorActivity.start(this, adapter.getTheme(), themeType);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in initViews so the view tree stops calling back into a
        // destroyed activity.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDestroy();
    }

    // Each section takes half of the content height
    @Override
    public void onGlobalLayout() {
        // All three sections are resized, including hidden ones, but only when the content height
        // changed: resizing requests another layout pass, which would otherwise never end.
        if (pinLayout.getLayoutParams().height == contentView.getMeasuredHeight() / 2) return;
        adjustPinHeight();
        adjustPin2Height();
        adjustPatternHeight();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including after the grid opened by onClick
        // closes, so items already on screen redraw their marks.
        refreshHolders(pinRecyclerView);
        refreshHolders(pin2RecyclerView);
        refreshHolders(patternRecyclerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_setting_child;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // Read before the rows are built, because each setup method picks its style set from it.
        themeType = getIntent().getStringExtra("ThemeType");
        ALCustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, ThemeManager.getInstance().getThemeStringResource(themeType));
        findViewById(R.id.pin_more).setOnClickListener(this);
        findViewById(R.id.pin2_more).setOnClickListener(this);
        findViewById(R.id.pattern_more).setOnClickListener(this);
        pinLayout = findViewById(R.id.pin_layout);
        pin2Layout = findViewById(R.id.pin2_layout);
        patternLayout = findViewById(R.id.pattern_layout);
        // The rows are built after their layouts are looked up, since setupPin2List uses
        // pin2Layout.
        setupPinList();
        setupPin2List();
        setupPatternList();
        contentView = findViewById(R.id.content);
        // The first callback comes after this layout is measured, and one follows every later
        // layout pass.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
}
