/*
 * Hosts the wallpaper download fragment under a toolbar and keeps the delete menu item and the
 * select-all view in step with that fragment's selection state. initView attaches the fragment
 * under its class-name tag. Every later lookup goes through getCurrentFragment with that same tag,
 * and the menu, back and click handlers act only when the result is a BaseFragment.
 * updateMenuState reads the fragment's selection mode, selectability, item count and all-selected
 * flag and pushes them into the two cached views; it also runs whenever the options menu is
 * created.
 */
package com.prisario.lock.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import ui.BaseFragment;

import app.lock.LockManager;

import locker.app.safe.applocker.R;

import app.applist.ui.WallpaperDownloadFragment;

public class WallpaperDownloadActivity extends BaseLockActivity implements View.OnClickListener {
    /**
     * Cached in onCreateOptionsMenu and null until the menu is first inflated, which is why
     * setDeleteItemVisible checks for null.
     */
    private MenuItem deleteItem;
    /**
     * Set in initView, shown or hidden by updateMenuState, and clicks on it are handled by this
     * activity's onClick.
     */
    private AppCompatImageView selectAllView;

    /**
     * 手动设置菜单删除图标显示状态
     */
    private void setDeleteItemVisible(boolean visible) {
        if (deleteItem != null) {
            deleteItem.setVisible(visible);
        }
    }

    /**
     * 手动设置是否展示菜单之一的全选图标
     */
    private void setSelectAllState(int visibility, boolean selected) {
        if (selectAllView != null) {
            selectAllView.setVisibility(visibility);
            selectAllView.setSelected(selected);
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(WallpaperDownloadFragment.class.getSimpleName());
    }

    /**
     * Delete shows only when the fragment is selectable, not in selection mode and has at least
     * one item. Select-all shows only in selection mode, and its selected state mirrors
     * isAllSelected. Example: selectable, 3 items, not editing gives delete visible and select-all
     * gone. Any other fragment, or none, hides both.
     */
    public void updateMenuState() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            boolean isEdit = baseFragment.isInSelectionMode();
            setDeleteItemVisible(baseFragment.isSelectable() && !isEdit && baseFragment.getItemCount() > 0);
            setSelectAllState(isEdit ? View.VISIBLE : View.GONE, baseFragment.isAllSelected());
        } else {
            setDeleteItemVisible(false);
            setSelectAllState(View.GONE, false);
        }

    }

    public void showDownloadFragment() {
        WallpaperDownloadFragment fragment = new WallpaperDownloadFragment();
        // replace removes whatever is in fragment_container. The tag must match the one
        // getCurrentFragment searches for, or every lookup returns null. commit is asynchronous,
        // so the fragment is not findable until the transaction has run.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, WallpaperDownloadFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // Back first asks the fragment to leave selection mode; only when exitSelectionMode
        // returns false is back handled normally.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).exitSelectionMode()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.select_all) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).toggleSelectAll();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallpaper_download, menu);
        deleteItem = menu.findItem(R.id.delete);
        // SRC_IN keeps the icon's shape and alpha but paints it in the major image color.
        Drawable icon = deleteItem.getIcon();
        if (icon != null) {
            icon.setColorFilter(getResources().getColor(R.color.major_image_color),
                    PorterDuff.Mode.SRC_IN);
        }
        // Runs after deleteItem is assigned, so the first menu state already reflects the
        // fragment.
        updateMenuState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Fragment fragment = getCurrentFragment();
        if (id == R.id.delete) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onSecondaryAction("menu_delete");
            }
            // The delete click is consumed even when no BaseFragment is present.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean hasOptionsMenu() {
        return true;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        LockManager.getInstance().setScreenOn(true);
        ALCustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setup(this, R.string.download);

        // Looked up in contentView and used without a null check, so the layout must contain
        // select_all.
        selectAllView = contentView.findViewById(R.id.select_all);
        selectAllView.setOnClickListener(this);
        showDownloadFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallpaper_download;
    }

}
