/*
 * Abstract grid fragment that shows the ColorItem list supplied by a subclass through
 * getWallpapers in a ThemeListAdapter, with a selection mode that ends in a confirmed background
 * delete. The list is loaded once when the views are set up. After that, sort, style-list and
 * delete events reload it at once, while list and lock-style events only set needsRefresh so that
 * the next onResume reloads it. Selection state lives in the adapter, and the listener,
 * toggleSelectAll and the host calls read it back through isSelectAll and getSelectedThemes. The
 * onEvent methods here carry no subscription annotation, so subclasses re-declare them to receive
 * bus events.
 */
package app.applist.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.applock.DisplayMode;
import app.applock.PopupDialogs;
import com.prisario.lock.activity.CustomThemesActivity;
import com.prisario.lock.activity.ThemeSettingActivity;
import com.prisario.lock.activity.WallpaperDownloadActivity;
import decoration.SpaceItemDecoration;
import dialogconfig.DefaultDialogOptions;
import dialogconfig.DialogConfig;
import customdialog.CustomDialog;
import customdialog.DialogManager;
import event.StyleListEvent;
import events.LockStyleChangedEvent;
import events.WallpaperDeleteEvent;
import events.WallpaperListEvent;
import events.WallpaperSortEvent;
import thread.ThreadPool;
import ui.BaseFragment;
import listener.SelectionListener;
import entity.ColorItem;
import tasks.DeleteTask;
import uikit.ThemeStyleHelper;
import ui.adapters.ThemeListAdapter;
import util.CollectionUtils;
import app.util.DensityUtil;

import java.util.List;

import locker.app.safe.applocker.R;

public abstract class BaseWallpaperFragment extends BaseFragment implements View.OnClickListener {

    protected RecyclerView recyclerView;
    protected ThemeListAdapter adapter;
    protected TextView operateButton;
    protected View emptyLayout;
    /**
     * Set by events that defer the reload. onResume clears it before reloading, so any number of
     * such events between resumes costs a single reload.
     */
    protected boolean needsRefresh = false;

    /**
     * Adapter callbacks. Both paths end in updateOperateButton, so the delete button follows the
     * current selection count. onSelectAllChanged also refreshes the host title through
     * onSelectionChanged.
     */
    private final SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onAllSelectionChanged(boolean selected) {
            BaseWallpaperFragment.this.updateToolbar(selected);
            BaseWallpaperFragment.this.updateOperateButton();
        }

        @Override
        public void onSelectAllChanged(boolean selected) {
            BaseWallpaperFragment.this.onSelectionChanged(selected);
        }
    };

    /**
     * The dialog style follows the theme index: indexes 0 and 1 get the light style and any other
     * index gets the dark one. Nothing in this method updates the grid after the delete is queued.
     */
    private void showDeleteConfirm() {
        DialogConfig options = new DefaultDialogOptions(activity).setCancelable(true);
        int themeStyle = ThemeStyleHelper.getThemeIndex(activity);
        if (themeStyle == 0 || themeStyle == 1) {
            options.setDarkStyle(false);
        } else {
            options.setDarkStyle(true);
        }
        CustomDialog.Builder builder = PopupDialogs.createDialogWithOptions(activity, options);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.al_confirm_delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.delete);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DialogManager.dismissAll();
                // The selection is read when the user confirms, not when the dialog opens, and the
                // delete runs on the pool thread rather than the UI thread.
                ThreadPool.getInstance().execute(new DeleteTask(adapter.getSelectedThemes()));
            }
        };
        builder.animationStyle = R.style.PopupAlphaAnim;
        CustomDialog.show(activity, builder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallpaper;
    }

    /**
     * setupRecycler must run first, because updateEmptyView reads the adapter's item count.
     * emptyLayout must also be bound before that call.
     */
    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle bundle) {
        setupRecycler(view);
        this.operateButton = view.findViewById(R.id.operate);
        this.operateButton.setOnClickListener(this);
        this.emptyLayout = view.findViewById(R.id.empty_layout);
        refreshTitle();
        updateEmptyView();
    }

    /**
     * Spacing and column count both depend on the display mode. Mode 0 gives 8 dp gaps with 2
     * columns (see getSpanCount), and any other mode gives 4 dp gaps with 3 columns.
     */
    private void setupRecycler(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        if (DisplayMode.getMode() != 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(activity, 4.0f)));
        } else {
            recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(activity, 8.0f)));
        }
        GridLayoutManager layoutManager = new GridLayoutManager(activity, getSpanCount());
        recyclerView.setLayoutManager(layoutManager);
        // canShowAddItem is routed to hasHeader, so a subclass controls the add tile by overriding
        // hasHeader. The default false keeps it off.
        adapter = new ThemeListAdapter(activity, 2, 1) {
            @Override
            public boolean canShowAddItem() {
                return BaseWallpaperFragment.this.hasHeader();
            }
        };
        adapter.setEditMode(isSelectable());
        adapter.setAddItemHidden(isFromSettings());
        recyclerView.setAdapter(adapter);
        adapter.setThemes(getWallpapers());
        adapter.setSelectionListener(selectionListener);
    }

    public boolean hasHeader() {
        return false;
    }

    public int getSpanCount() {
        if (DisplayMode.getMode() != 0) {
            return 3;
        }
        return 2;
    }

    public abstract List<ColorItem> getWallpapers();

    /**
     * True only when the host is ThemeSettingActivity and it reports external mode. Any other host
     * gives false, which keeps the adapter's add item visible.
     */
    public boolean isFromSettings() {
        if (activity instanceof ThemeSettingActivity) {
            return ((ThemeSettingActivity) activity).isExternalMode();
        }
        return false;
    }

    public void refreshAdapter() {
        adapter.setThemes(getWallpapers());
    }

    public void onSelectionChanged(boolean selected) {
        refreshTitle();
        updateToolbar(selected);
        updateOperateButton();
    }

    /**
     * For the download host, the menu state is refreshed instead of a title.
     */
    public void refreshTitle() {
        if (activity instanceof CustomThemesActivity) {
            ((CustomThemesActivity) activity).refreshTitle();
        } else if (activity instanceof ThemeSettingActivity) {
            ((ThemeSettingActivity) activity).refreshTitle();
        } else if (activity instanceof WallpaperDownloadActivity) {
            ((WallpaperDownloadActivity) activity).updateMenuState();
        }
    }

    /**
     * Reads the adapter's count, so call it after the adapter's data has changed.
     */
    protected void updateEmptyView() {
        emptyLayout.setVisibility(this.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The button is visible only in selection mode and is enabled there only when at least one
     * theme is selected. For example, entering selection mode with nothing picked shows a disabled
     * button. Outside selection mode it is hidden and disabled.
     */
    public void updateOperateButton() {
        if (this.adapter.isSelectAll()) {
            this.operateButton.setVisibility(View.VISIBLE);
            this.operateButton.setEnabled(CollectionUtils.size(this.adapter.getSelectedThemes()) > 0);
        } else {
            this.operateButton.setVisibility(View.GONE);
            operateButton.setEnabled(false);
        }
    }

    /**
     * Which host method runs depends only on the host's type.
     */
    public void updateToolbar(boolean selected) {
        if (activity instanceof CustomThemesActivity) {
            ((CustomThemesActivity) activity).refreshTitle();
        } else if (activity instanceof ThemeSettingActivity) {
            ((ThemeSettingActivity) activity).refreshTitle();
        } else if (activity instanceof WallpaperDownloadActivity) {
            ((WallpaperDownloadActivity) activity).updateMenuState();
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    /**
     * A click deletes only while in selection mode, because the button is hidden otherwise.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.operate && this.adapter.isSelectAll()) {
            showDeleteConfirm();
        }
    }

    /**
     * The reload is deferred to onResume.
     */
    public void onEvent(WallpaperListEvent wallpaperListEvent) {
        needsRefresh = true;
    }

    /**
     * Reloads at once without touching the title or the empty view. The flag makes the next
     * onResume reload again and refresh both.
     */
    public void onEvent(StyleListEvent event) {
        needsRefresh = true;
        adapter.setThemesAndNotify(getWallpapers(), false);
    }

    /**
     * Reloads, leaves selection mode and then refreshes the title and the empty view against the
     * new list.
     */
    public void onEvent(WallpaperSortEvent wallpaperSortEvent) {
        adapter.setThemesAndNotify(getWallpapers(), false);
        adapter.setSelectAll(false);
        refreshTitle();
        updateEmptyView();
    }

    public void onEvent(LockStyleChangedEvent event) {
        needsRefresh = true;
    }

    public void onEvent(WallpaperDeleteEvent wallpaperDeleteEvent) {
        needsRefresh = true;
        adapter.setThemesAndNotify(getWallpapers(), false);
        // The grid on screen shows the deletion at once, and selection mode ends, as after a sort.
        adapter.setSelectAll(false);
        refreshTitle();
        updateEmptyView();
    }

    /**
     * Consumes the deferred refresh from the events above. The flag is cleared before reloading,
     * so the reload happens only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            refreshAdapter();
            refreshTitle();
            updateEmptyView();
        }
    }

    @Override
    public boolean isInSelectionMode() {
        return adapter.isSelectAll();
    }

    @Override
    public boolean isAllSelected() {
        return adapter.isAllSelected();
    }

    /**
     * Returns true only when selection mode was actually left. The null check covers calls made
     * before initViews has created the adapter.
     */
    @Override
    public boolean exitSelectionMode() {
        if (adapter != null && adapter.isSelectAll()) {
            adapter.setSelectAll(false);
            return true;
        }
        return false;
    }

    /**
     * The first call enters selection mode, and a call made while already selecting opens the
     * delete confirmation.
     */
    @Override
    public void onSecondaryAction(String action) {
        if (adapter != null) {
            if (adapter.isSelectAll()) {
                showDeleteConfirm();
            } else {
                adapter.setSelectAll(true);
            }
        }
    }

    /**
     * allSelected is read before the change, so !allSelected is the new state. For example, when
     * every item is selected, the selection is cleared and the toolbar gets false.
     */
    @Override
    public void toggleSelectAll() {
        boolean allSelected = adapter.isAllSelected();
        if (allSelected) {
            adapter.clearSelection();
        } else {
            adapter.selectAllItems();
        }
        updateToolbar(!allSelected);
        updateOperateButton();
    }
}
