/*
 * Shows the trash as a grid in which items can be selected, restored or deleted forever. Loading
 * always follows the same path: `run()` reads the trash list from `ImageManager` on a pool thread,
 * then `runOnUiThread` hands it to `updateTrashList`, which fills the adapter and shows or hides
 * the menu and share buttons. The adapter's `SelectionManager` calls back into this activity to
 * drive the counter, the select-all toggle, the bottom bar and the toolbar flipper. Event-bus
 * events, a restore and a changed keep-days setting on resume all start that same load again.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.lb.library.AndroidUtil;

import util.Constants;
import util.ImageActions;
import util.ThemeDrawables;

import thread.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;

import decoration.SpaceItemDecoration;

import app.ids.LayoutIds2;
import app.ids.StringIds;
import app.ids.ViewIds;

import p7.SettingActivity;

import q7.TrashAdapter;

import selection.SelectionManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import x7.TrashChangeEvent;

import data.ImageManager;

/**
 * Implements `Runnable` so the activity itself can be handed to `ThreadPool` as the loader. Each
 * reload goes through `execute(this)`.
 */
public class TrashActivity extends BaseGalleryActivity
        implements menu.MenuPopup.OnMenuItemClickListener, View.OnClickListener, Runnable, SelectionManager.SelectionListener {
    protected View selectBottomBar;
    protected View overlayView;
    private View emptyView;
    private ColorImageView selectAllView;
    private ImageView backButton;
    private ImageView menuButton;
    private TextView shareButton;
    private TextView selectedCountView;
    private TextView restoreButton;
    private TextView deleteButton;
    private ViewFlipper viewFlipper;
    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView;
    private TrashAdapter adapter;
    /**
     * True until the first list has been shown. It makes `setTrashItems` scroll to the newest item
     * once, and attach the empty view only after that.
     */
    private boolean firstLoad;
    private TextView countTitleView;
    /**
     * Keep-days value seen when the screen last loaded. `onResume` compares it with
     * `Constants.trashKeepDays` to decide whether to reload.
     */
    private int lastKeepDays;

    @Override
    protected int getLayoutId() {
        return LayoutIds2.activity_trash;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // Set before `initList` starts the first load, so that result takes the scroll-to-latest
        // path.
        firstLoad = true;
        viewFlipper = findViewById(ViewIds.view_flipper);
        backButton = findViewById(ViewIds.back);
        TextView titleView = findViewById(ViewIds.title);
        titleView.setText(StringIds.trash);
        menuButton = findViewById(ViewIds.menu);
        // Snapshot taken before any resume. A later change made in settings then shows up as a
        // mismatch in `onResume`.
        lastKeepDays = Constants.trashKeepDays;
        findViewById(ViewIds.select_cancel).setOnClickListener(this);
        selectAllView = findViewById(ViewIds.select_all);
        selectAllView.setBackgroundView(findViewById(ViewIds.select_all_bg));
        selectedCountView = findViewById(ViewIds.select_count);
        restoreButton = findViewById(ViewIds.select_restore);
        deleteButton = findViewById(ViewIds.select_delete);
        deleteButton.setText(StringIds.delete);
        shareButton = findViewById(ViewIds.share);
        findViewById(ViewIds.select_more).setVisibility(View.GONE);
        countTitleView = findViewById(ViewIds.keep_days);
        selectLayout = findViewById(ViewIds.sliding_select_layout);
        recyclerView = findViewById(ViewIds.recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // Starts hidden. The empty view is only attached to the list after data has been set.
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(ViewIds.empty_view);
        ThemeDrawables.applyEmptyView(emptyView, new GroupEntity(GroupEntity.TYPE_TRASH, getString(StringIds.trash)));
        selectBottomBar = findViewById(ViewIds.select_bottom_bar);
        overlayView = findViewById(ViewIds.overlay);
        findViewById(ViewIds.bottom_restore).setOnClickListener(this);
        findViewById(ViewIds.bottom_delete).setOnClickListener(this);
        initList();
        bindClickListeners();
    }

    private void initList() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, Constants.columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The guard keeps a single adapter and a single selection listener if `initList` runs
        // again. The load below still runs every time.
        if (adapter == null) {
            adapter = new TrashAdapter(this);
            adapter.attach(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
        // Runs `run()` off the UI thread. The result comes back through `runOnUiThread`.
        ThreadPool.get().execute(this);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Only a successful restore leaves select mode and reloads. `run()` is called directly here,
     * on the callback's thread, rather than through the pool. The posted `DataChangeEvent` tells
     * other screens to refresh, and it also reaches this activity's own `onDataChange` subscriber.
     */
    private void afterRestore(boolean isOk) {
        if (isOk) {
            adapter.exitSelectMode();
            run();
            EventBus.getDefault().post(DataChangeEvent.create(DataChangeEvent.TYPE_GENERAL));
        }
    }

    /**
     * Unlike `afterRestore`, this only leaves select mode. It starts no reload itself.
     */
    private void afterDelete(boolean isOk) {
        if (isOk) {
            adapter.exitSelectMode();
        }
    }

    /**
     * With reverse order the newest item is last. For example, 10 items gives position 9;
     * otherwise position 0. Clearing `firstLoad` makes later loads skip the scroll.
     */
    private void scrollToLatest() {
        recyclerView.scrollToPosition(Constants.reverseOrder ? adapter.getItemCount() - 1 : 0);
        firstLoad = false;
        recyclerView.setEmptyView(emptyView);
    }

    private void reloadIfConfirmed(boolean confirmed) {
        if (confirmed)
            run();
    }

    @Override
    public void run() {
        List<ImageEntity> images = ImageManager.getInstance().getTrashImages();
        runOnUiThread(() -> updateTrashList(images));
    }

    /**
     * An empty trash hides the menu and share buttons. Any item makes both visible again.
     */
    private void updateTrashList(List<ImageEntity> images) {
        setTrashItems(images);
        // 根据是否有文件设置菜单和分享按钮的显示
        int visibility = images.size() == 0 ? View.GONE : View.VISIBLE;
        menuButton.setVisibility(visibility);
        shareButton.setVisibility(visibility);
    }

    /**
     * The first scroll is posted to the list so it runs after the adapter has taken the new items.
     */
    private void setTrashItems(List<ImageEntity> items) {
        adapter.setItems(items);
        if (firstLoad)
            recyclerView.post(this::scrollToLatest);
        else
            recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void onSelectionReset() {
        adapter.notifySelectionChanged();
    }

    /**
     * Select-all shows as selected when every item is selected. For example, 3 selected out of 3
     * items marks it, while 2 of 3 does not. The bottom bar appears only while at least one item
     * is selected.
     */
    @Override
    public void onSelectCountChanged(int selectedCount) {
        selectedCountView.setText(getString(StringIds.selected_count_format, selectedCount));
        setSelectAllState(selectedCount == adapter.getItemCount());
        selectBottomBar.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
    }

    private void setSelectAllState(boolean selected) {
        selectAllView.setSelected(selected);
    }

    /**
     * Same state as an `onSelectCountChanged(0)` call, but without comparing against the item
     * count.
     */
    private void resetSelectionUi() {
        selectedCountView.setText(getString(StringIds.selected_count_format, 0));
        selectAllView.setSelected(false);
        selectBottomBar.setVisibility(View.GONE);
    }

    /**
     * Flipper child 1 is the selection toolbar and child 0 the normal one. The counter resets on
     * every mode switch, in either direction.
     */
    @Override
    public void onSelectModeChanged(boolean showSelection) {
        viewFlipper.setDisplayedChild(showSelection ? 1 : 0);
        resetSelectionUi();
    }

    @Override
    public void setOverlayVisibility(int visibility) {
        super.setOverlayVisibility(visibility);
        overlayView.setVisibility(visibility);
    }

    /**
     * The first back press only leaves select mode. The screen closes on the next one.
     */
    @Override
    public void onBackPressed() {
        if (adapter.getSelectionManager().isSelectMode()) {
            adapter.exitSelectMode();
            return;
        }
        AndroidUtil.end(this);
    }

    /**
     * Restore and delete work on a copy of the current selection. Leaving select mode afterwards
     * therefore cannot change the list that was passed on. An empty selection only shows a toast.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.menu) {
            new menu.SelectMenuPopup(this, this).show(v);
        } else if (id == ViewIds.share) {
            List<ImageEntity> items = new ArrayList<>(adapter.getItems());
            if (adapter.getItems().size() != 0) {
                ImageActions.deleteForever(this, items, null);
                return;
            }
            ToastUtils.show(this, StringIds.no_selected_items);
        } else if (id == ViewIds.back) {
            AndroidUtil.end(this);
        } else if (id == ViewIds.select_cancel) {
            onBackPressed();
        } else if (id == ViewIds.select_all) {
            // Toggles against the view's current selected state. When everything is already
            // selected, this deselects all.
            adapter.selectAll(!v.isSelected());
        } else if (id == ViewIds.select_restore || id == ViewIds.bottom_restore) {
            List<ImageEntity> items = new ArrayList<>(adapter.getSelectionManager().getSelected());
            if (!items.isEmpty()) {
                ImageActions.restore(this, items, this::afterRestore);
                return;
            }
            ToastUtils.show(this, StringIds.no_selected_items);
        } else if (id == ViewIds.select_delete || id == ViewIds.bottom_delete) {
            List<ImageEntity> items = new ArrayList<>(adapter.getSelectionManager().getSelected());
            if (!items.isEmpty()) {
                ImageActions.deleteForever(this, items, this::afterDelete);
                return;
            }
            ToastUtils.show(this, StringIds.no_selected_items);
        }
    }

    /**
     * Both event types, delivered on the main thread, just queue a fresh load on the pool.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        ThreadPool.get().execute(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChange(TrashChangeEvent event) {
        ThreadPool.get().execute(this);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    /**
     * Always offers the same three entries, whether or not the trash has items.
     */
    @Override
    public List<menu.ActionItem> getSheetItems() {
        List<menu.ActionItem> items = new ArrayList<>();
        items.add(menu.ActionItem.create(StringIds.select));
        items.add(menu.ActionItem.create(StringIds.restore_all));
        items.add(menu.ActionItem.create(StringIds.settings));
        return items;
    }

    /**
     * Select mode is only entered when there are items. Restore-all passes the adapter's list
     * itself, not a copy, and reloads only when the callback reports true.
     */
    @Override
    public void onMenuItemClick(menu.ActionItem item, View anchor) {
        if (item.getTitleId() == StringIds.select) {
            if (adapter.getItems().size() != 0) {
                adapter.enterSelectMode();
                return;
            }
            ToastUtils.show(this, StringIds.no_items);
        } else if (item.getTitleId() == StringIds.restore_all) {
            List<ImageEntity> items = adapter.getItems();
            if (items.size() != 0) {
                ImageActions.restore(this, items, this::reloadIfConfirmed);
                return;
            }
            ToastUtils.show(this, StringIds.no_items);
        } else if (item.getTitleId() == StringIds.settings) {
            SettingActivity.open(this);
        }
    }

    /**
     * Reloads only when the keep-days value changed since the last check, for example from 30 to
     * 7. The `adapter` check skips that before `initView` has run. The label is hidden when the
     * value is -1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null && lastKeepDays != Constants.trashKeepDays) {
            lastKeepDays = Constants.trashKeepDays;
            ThreadPool.get().execute(this);
        }
        countTitleView.setText(getString(StringIds.keep_days_format, Constants.trashKeepDays));
        countTitleView.setVisibility(Constants.trashKeepDays == -1 ? View.GONE : View.VISIBLE);
    }
}
