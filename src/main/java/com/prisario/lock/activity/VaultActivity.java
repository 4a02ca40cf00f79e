/*
 * Hosts VaultAlbumPage: its page view fills d4_content and its title view, hidden at first, sits
 * in d4_bar. setSelectModeEnabled swaps that view with the toolbar row and records the mode in
 * selecting, which getSheetItems reads to choose between the page's selection and default menu
 * items. Back goes to the page first, and onDestroy releases it.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import java.util.List;

import menu.ActionItem;
import menu.SelectMenuPopup;
import privacy.VaultAlbumPage;

import locker.app.safe.applocker.R;

/**
 * The vault: hosts the album page, whose select bar replaces the toolbar while albums are
 * selected, and whose entries fill the menu. The app lock comes back over it on return.
 */
public class VaultActivity extends BaseLockActivity {

    private VaultAlbumPage page;
    /**
     * Kept in step with the select bar by setSelectModeEnabled; decides which menu items
     * getSheetItems returns.
     */
    private boolean selecting;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, VaultActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d4_activity_frame;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.d4_vault);
        page = new VaultAlbumPage(this);
        ((ViewGroup) findViewById(R.id.d4_content)).addView(page.getPageView(), -1, -1);
        page.getTitleView().setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.d4_bar)).addView(page.getTitleView());
        View more = findViewById(R.id.d4_more);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(v -> new SelectMenuPopup(this, page).show(v));
    }

    /** Shows the page's select bar instead of the toolbar while selecting. */
    public void setSelectModeEnabled(boolean enabled) {
        selecting = enabled;
        page.getTitleView().setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.d4_toolbar_row).setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public List<ActionItem> getSheetItems() {
        return selecting ? page.getSelectionMenuItems() : page.getDefaultMenuItems();
    }

    @Override
    public void onBackPressed() {
        // The page gets the first chance to use back; only when it returns false does the activity
        // close.
        if (!page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The check covers an activity destroyed before initViews created the page.
        if (page != null) {
            page.release();
        }
        super.onDestroy();
    }
}
