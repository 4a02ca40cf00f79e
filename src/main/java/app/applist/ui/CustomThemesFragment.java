/*
 * Grid fragment for the user's custom themes, with its own inner adapter and view holders instead
 * of the shared base class. The fragment owns two lists that the adapter and holders read and
 * change directly: wallpapers, loaded from CustomThemeManager, and selectedItems. The adapter's
 * selectionMode flag decides whether a tap toggles an item's membership or opens the theme. Every
 * entry into or exit from selection mode goes through setSelectionMode, which clears the selection
 * on exit and refreshes the title, toolbar, buttons and grid. Deletion goes through a confirm
 * dialog to CustomThemeManager, and the list is reloaded on ThemeListEvent.
 */
package app.applist.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.applock.DisplayMode;
import app.applock.ImageLoader;
import app.applock.LockThemeManager;
import app.applock.PopupDialogs;
import app.applock.CustomThemeManager;
import app.applock.ViewUtils;
import com.prisario.lock.activity.CustomThemesActivity;
import com.prisario.lock.activity.CustomThemesActivityExternal;
import com.prisario.lock.activity.ThemeSettingActivity;
import com.prisario.lock.activity.ThemeSettingActivityExternal;
import decoration.SpaceItemDecoration;
import dialogconfig.DefaultDialogOptions;
import dialogconfig.DialogConfig;
import customdialog.CustomDialog;
import customdialog.DialogManager;
import events.LockStyleChangedEvent;
import events.ThemeListEvent;
import event.ThemeModeEvent;
import ui.BaseFragment;
import entity.ColorItem;
import util.CollectionUtils;
import app.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import locker.app.safe.applocker.R;

public class CustomThemesFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ThemeAdapter adapter;

    private View emptyLayout;
    private TextView operateButton;
    private View addButton;

    /**
     * The adapter's backing list. It is reloaded from CustomThemeManager in setupViews and on
     * ThemeListEvent.
     */
    private final List<ColorItem> wallpapers = new ArrayList<>();
    /**
     * Filled with the same ColorItem objects that wallpapers holds, either by taps or by
     * toggleSelectAll. Membership is tested with contains and remove, which rely on equals.
     */
    private final List<ColorItem> selectedItems = new ArrayList<>();

    private boolean refreshNeeded = true;

    /**
     * With nothing selected, this just leaves selection mode. The dialog is dark in display modes
     * other than 0 and 1, unlike the base fragment, which chooses the style by theme index.
     */
    private void confirmDelete() {
        if (CollectionUtils.size(selectedItems) == 0) {
            adapter.setSelectionMode(false);
            return;
        }

        int displayMode = DisplayMode.getMode();
        DialogConfig options = displayMode != 0 &&
                displayMode != 1 ?
                new DefaultDialogOptions(activity)
                        .setCancelable(true).setDarkStyle(true) :
                new DefaultDialogOptions(activity).setCancelable(true);
        CustomDialog.Builder builder = PopupDialogs.createDialogWithOptions(activity, options);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.al_confirm_delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.delete);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                DialogManager.dismissAll();
                // The list starts as a copy of the selection. The loop then appends each stored
                // theme whose id equals a selected item's id, so deleteThemes receives both the
                // grid objects and their stored counterparts.
                List<ColorItem> itemsToDelete = new ArrayList<>(selectedItems);
                
                for (ColorItem colorItem : selectedItems) {
                    for (ColorItem themeItem : CustomThemeManager.getInstance().getStoredThemes()) {
                        if (colorItem.getId().equals(themeItem.getId())) {
                            itemsToDelete.add(themeItem);
                        }
                    }
                }
                
                CustomThemeManager.getInstance().deleteThemes(itemsToDelete);
            }
        };
        CustomDialog.show(activity, builder);
    }

    /**
     * Hosts of any other type do nothing.
     */
    public void openThemeEditor() {
        if (activity instanceof CustomThemesActivity) {
            ((CustomThemesActivity) activity).openThemeEditor();
        } else if (activity instanceof ThemeSettingActivity) {
            ((ThemeSettingActivity) activity).openThemeEditor();
        }
    }

    /**
     * External hosts hide the create controls in updateOperateButton.
     */
    public boolean isExternalHost() {
        return activity instanceof CustomThemesActivityExternal || activity instanceof ThemeSettingActivityExternal;
    }

    /**
     * The theme-setting host receives the id through openWallpaperEditPath instead of openTheme.
     */
    protected void openTheme(String id) {
        if (activity instanceof CustomThemesActivity) {
            ((CustomThemesActivity) activity).openTheme(id);
        } else if (activity instanceof ThemeSettingActivity) {
            ((ThemeSettingActivity) activity).openWallpaperEditPath(id);
        }
    }

    public void refreshTitle() {
        if (activity instanceof CustomThemesActivity) {
            ((CustomThemesActivity) activity).refreshTitle();
        } else if (activity instanceof ThemeSettingActivity) {
            ((ThemeSettingActivity) activity).refreshTitle();
        }
    }

    /**
     * Counts the backing list directly. This matches the adapter count because the header count is
     * 0.
     */
    public void updateEmptyView() {
        emptyLayout.setVisibility(CollectionUtils.size(wallpapers) == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * In selection mode, the button is enabled only with at least one item selected. Outside
     * selection mode it creates themes, so it is always enabled.
     */
    public void updateDeleteButton() {
        if (adapter.isSelectionMode()) {
            operateButton.setEnabled(CollectionUtils.size(selectedItems) > 0);
        } else {
            operateButton.setEnabled(true);
        }
    }

    /**
     * In modes 0 and 1 the operate button does both create and delete, and the add button is
     * hidden. In mode 2 the add button creates and the operate button only deletes. Other modes
     * leave both views untouched.
     */
    public void updateOperateButton() {
        int displayMode = DisplayMode.getMode();
        if (displayMode == 0 || displayMode == 1) {
            if (!adapter.isSelectionMode()) {
                // In modes 0 and 1, external hosts hide the create button entirely.
                operateButton.setVisibility(isExternalHost() ? View.GONE : View.VISIBLE);
                operateButton.setText(R.string.create_custom_themes);
            } else {
                operateButton.setVisibility(View.VISIBLE);
                operateButton.setText(R.string.delete);
            }
            ViewUtils.setViewVisibility(addButton, View.GONE);
        } else if (displayMode == 2) {
            if (!adapter.isSelectionMode()) {
                operateButton.setVisibility(View.GONE);
                operateButton.setText(R.string.create_custom_themes);
                // In mode 2, external hosts hide the add button.
                ViewUtils.setViewVisibility(addButton, isExternalHost() ? View.GONE : View.VISIBLE);
            } else {
                operateButton.setVisibility(View.VISIBLE);
                operateButton.setText(R.string.delete);
                ViewUtils.setViewVisibility(addButton, View.GONE);
            }
        }
    }

    /**
     * Does the same host dispatch as refreshTitle.
     */
    public void refreshToolbar() {
        if (activity instanceof CustomThemesActivity) {
            ((CustomThemesActivity) activity).refreshTitle();
        } else if (activity instanceof ThemeSettingActivity) {
            ((ThemeSettingActivity) activity).refreshTitle();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallpaper_custom;
    }

    /**
     * The backing list is filled before the adapter is attached, so the first layout already sees
     * every item. The grid uses 3 columns and 2 dp spacing in every display mode, and only the
     * empty text depends on the mode.
     */
    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle args) {
        wallpapers.clear();
        wallpapers.addAll(CustomThemeManager.getInstance().getCustomThemes());
        
        recyclerView = view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(activity, 2.0f)));

        adapter = new ThemeAdapter();
        recyclerView.setAdapter(adapter);
        
        emptyLayout = view.findViewById(R.id.empty_layout);
        TextView emptyTextView = view.findViewById(R.id.empty_text);
        int displayMode = DisplayMode.getMode();
        emptyTextView.setText(displayMode != 2 ? R.string.custom_themes_empty : R.string.no_custom_themes_yet);
        
        operateButton = view.findViewById(R.id.operate);
        operateButton.setOnClickListener(this);
        
        addButton = view.findViewById(R.id.operate_add);
        ViewUtils.setClickListener(addButton, this);
        
        refreshTitle();
        
        updateEmptyView();
        // Reads adapter.isSelectionMode, so the adapter must already exist here.
        updateOperateButton();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    /**
     * The operate button either deletes or creates depending on the mode, while the add button
     * always creates.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.operate) {
            if (adapter.isSelectionMode()) {
                confirmDelete();
            } else {
                openThemeEditor();
            }
        } else if (id == R.id.operate_add) {
            openThemeEditor();
        }
    }

    /**
     * Reloads the list, then leaves selection mode. That exit clears selectedItems and calls
     * notifyDataSetChanged, which is what redraws the grid with the new list.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(ThemeListEvent themeListEvent) {
        refreshNeeded = true;
        wallpapers.clear();
        wallpapers.addAll(CustomThemeManager.getInstance().getCustomThemes());
        adapter.setSelectionMode(false);
        refreshTitle();
        updateEmptyView();
    }

    /**
     * Rebinds without reloading the list, which recomputes each holder's current-theme mark.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(ThemeModeEvent themeModeEvent) {
        refreshNeeded = false;
        adapter.notifyDataSetChanged();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(LockStyleChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isInSelectionMode() {
        return adapter.isSelectionMode();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Compares sizes only. For example, an empty grid with an empty selection counts as all
     * selected (0 equals 0).
     */
    @Override
    public boolean isAllSelected() {
        return CollectionUtils.size(selectedItems) == CollectionUtils.size(wallpapers);
    }

    @Override
    public boolean exitSelectionMode() {
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void onSecondaryAction(String action) {
        if (adapter != null) {
            if (adapter.isSelectionMode()) {
                confirmDelete();
            } else {
                adapter.setSelectionMode(true);
            }
        }
    }

    /**
     * Fills the selection with the very objects held in wallpapers, so contains succeeds for each
     * holder. The full rebind redraws every edit mark.
     */
    @Override
    public void toggleSelectAll() {
        if (isAllSelected()) {
            selectedItems.clear();
        } else {
            selectedItems.clear();
            selectedItems.addAll(wallpapers);
        }
        refreshToolbar();
        updateDeleteButton();
        adapter.notifyDataSetChanged();
    }

    /**
     * Any tap on the tile opens the theme editor.
     */
    public class AddThemeViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public AddThemeViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        public void bindAdd() {

        }

        @Override
        public void onClick(View view) {
            openThemeEditor();
        }
    }

    /**
     * Reads the fragment's wallpapers and selectedItems directly. There is no header (count 0),
     * and every position reports view type 2000, so onCreateViewHolder builds a ThemeViewHolder
     * for each one.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Taken when the adapter is constructed, which happens in initViews after the fragment has
         * views.
         */
        private final LayoutInflater inflater = getLayoutInflater();

        private boolean selectionMode;

        private int getHeaderCount() {
            return 0;
        }

        @Override
        public int getItemCount() {
            return getHeaderCount() + CollectionUtils.size(wallpapers);
        }

        @Override
        public int getItemViewType(int position) {
            return 2000;
        }

        public boolean isSelectionMode() {
            return selectionMode;
        }

        /**
         * On exit, the selection is cleared before the refreshes, so the toolbar and delete button
         * see an empty selection. On entry nothing is cleared, which lets onLongClick add its item
         * first. notifyDataSetChanged rebinds every holder, so each one picks up the new mode.
         */
        public void setSelectionMode(boolean mode) {
            selectionMode = mode;
            if (!mode) {
                selectedItems.clear();
            }
            
            refreshNeeded = true;
            refreshTitle();
            refreshToolbar();
            updateOperateButton();
            updateDeleteButton();
            notifyDataSetChanged();
        }

        /**
         * The position is shifted by the header count and range-checked before indexing
         * wallpapers. Holders of other types are left unbound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof AddThemeViewHolder) {
                ((AddThemeViewHolder) viewHolder).bindAdd();
            } else if (position >= 0 && position - getHeaderCount() < CollectionUtils.size(wallpapers) && 
                       viewHolder instanceof ThemeViewHolder) {
                ((ThemeViewHolder) viewHolder).bind(wallpapers.get(position - getHeaderCount()), selectionMode);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == 1000) {
                View view = inflater.inflate(R.layout.item_custom_themes_add, viewGroup, false);
                return new AddThemeViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_custom_themes, viewGroup, false);
                return new ThemeViewHolder(view);
            }
        }
    }

    /**
     * Keeps a copy of the selection mode from its last bind, so a mode change shows up only after
     * a rebind (setSelectionMode provides it).
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        private final AppCompatImageView wallpaperView;
        private final AppCompatImageView selectedMark;
        private final AppCompatImageView editMark;

        private ColorItem wallpaper;
        private boolean inSelectionMode;

        public ThemeViewHolder(View view) {
            super(view);
            wallpaperView = view.findViewById(R.id.custom_themes_wallpaper);
            wallpaperView.setOnClickListener(this);
            wallpaperView.setOnLongClickListener(this);
            selectedMark = view.findViewById(R.id.custom_themes_selected);
            editMark = view.findViewById(R.id.custom_themes_edit_selected);
        }

        public void bind(ColorItem colorItem, boolean selectionMode) {
            wallpaper = colorItem;
            // Per-item selection is membership in selectedItems.
            inSelectionMode = selectionMode;
            // Falls back to the id as the label when the name is empty.
            String themeName = TextUtils.isEmpty(colorItem.getName()) ? colorItem.getId() : colorItem.getName();
            ImageLoader.loadPlaceholderImage(activity, colorItem.getPath(), wallpaperView, true, themeName);
            updateSelectedMark();
            editMark.setVisibility(inSelectionMode ? View.VISIBLE : View.GONE);
            updateEditMark();
        }

        /**
         * Password model 1000 or 3000 compares the id with the number style key, 2000 compares it
         * with the pattern style key, and any other value gives false. For example, with model
         * 2000 and an id equal to the pattern key, the theme is current.
         */
        public boolean isCurrentTheme() {
            if (wallpaper != null && !TextUtils.isEmpty(wallpaper.getId())) {
                int passwordType = LockThemeManager.getPasswordModelValue();
                if (passwordType != 1000) {
                    if (passwordType != 2000) {
                        return passwordType != 3000 ? false : wallpaper.getId().equals(LockThemeManager.getNumberStyleKey());
                    } else {
                        return wallpaper.getId().equals(LockThemeManager.getPatternStyleKey());
                    }
                } else {
                    return wallpaper.getId().equals(LockThemeManager.getNumberStyleKey());
                }
            }
            return false;
        }

        public void updateEditMark() {
            editMark.setSelected(selectedItems.contains(wallpaper));
        }

        /**
         * The current-theme mark shows only outside selection mode.
         */
        public void updateSelectedMark() {
            selectedMark.setVisibility(inSelectionMode || !isCurrentTheme() ? View.GONE : View.VISIBLE);
        }

        /**
         * In selection mode, a tap toggles membership and refreshes only this item's mark, the
         * toolbar and the delete button, without a full rebind.
         */
        @Override
        public void onClick(View view) {
            if (inSelectionMode) {
                if (selectedItems.contains(wallpaper)) {
                    selectedItems.remove(wallpaper);
                } else {
                    selectedItems.add(wallpaper);
                }
                updateEditMark();
                refreshToolbar();
                updateDeleteButton();
            } else {
                openTheme(wallpaper.getId());
            }
        }

        /**
         * Outside selection mode, a long press selects this item and then enters selection mode,
         * so the item starts out selected. Returning true consumes the press, so no click follows.
         */
        @Override
        public boolean onLongClick(View view) {
            if (inSelectionMode) {
                if (selectedItems.contains(wallpaper)) {
                    selectedItems.remove(wallpaper);
                } else {
                    selectedItems.add(wallpaper);
                }
                updateEditMark();
                refreshToolbar();
                updateDeleteButton();
            } else {
                selectedItems.add(wallpaper);
                adapter.setSelectionMode(true);
            }
            return true;
        }
    }
}
