/*
 * Lists color themes and supports an edit mode in which rows can be selected. The adapter is built
 * for an optional leading "add" row: view type 1000 for that row and 2000 for theme rows, with
 * toDataPosition shifting adapter positions by one when the add row is shown. canShowAddItem
 * returns false, so the add row never appears and adapter positions equal list indexes. Each theme
 * holder gets the shared itemSelector, so selection lives in selectedThemes and the selectAll
 * flag. Every selection change is ignored unless editMode is true.
 */
package ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import util.CollectionUtils;

import locker.app.safe.applocker.R;

import app.applock.DisplayMode;

import listener.ItemSelector;
import listener.SelectionListener;

import ui.holders.ThemeActivityHolder;
import ui.holders.ThemeStyleHolder;

import entity.ColorItem;

public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AppCompatActivity activity;
    private final int layoutStyle;
    private final int orientation;
    private final List<ColorItem> themes = new ArrayList<>();
    /**
     * Gates clearSelection, selectAllItems, setSelectAll and the itemSelector's select and
     * deselect; while it is false they do nothing.
     */
    private boolean editMode;
    /**
     * Passed to every theme row on bind, and it also suppresses the add row through
     * isAddItemShown.
     */
    private boolean selectAll;
    /**
     * Returned live by getSelectedThemes, so callers see later changes.
     */
    private final List<ColorItem> selectedThemes = new ArrayList<>();
    private SelectionListener selectionListener;
    /**
     * Also handed to new holders as their external flag in onCreateViewHolder.
     */
    private boolean addItemHidden = false;

    public ThemeListAdapter(final AppCompatActivity activity, final int layoutStyle, final int orientation) {
        this.activity = activity;
        this.layoutStyle = layoutStyle;
        this.orientation = orientation;
    }

    public boolean canShowAddItem() {
        // The constant false makes isAddItemShown false whatever the other flags are.
        return false;
    }

    public void clearSelection() {
        if (editMode) {
            selectedThemes.clear();
            // Every row rebinds so the cleared selection is drawn.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (isAddItemShown()) {
            // The extra row is the add item, kept at position 0.
            return CollectionUtils.size(themes) + 1;
        }
        return CollectionUtils.size(themes);
    }

    // 1000: add item, 2000: theme item
    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the add row, and only while it is shown.
        if (position == 0 && isAddItemShown()) {
            return 1000;
        }
        return 2000;
    }

    public boolean isAddItemShown() {
        if (canShowAddItem() && !isSelectAll() && !addItemHidden) {
            return true;
        } else {
            return false;
        }
    }

    public void selectAllItems() {
        if (editMode) {
            // Clearing first keeps the list free of duplicates when everything is selected again.
            selectedThemes.clear();
            selectedThemes.addAll(themes);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add-row holder is not a ThemeStyleHolder, so it gets no data here; theme rows index
        // the list through toDataPosition.
        if (holder instanceof ThemeStyleHolder) {
            ((ThemeStyleHolder) holder).bind(themes.get(toDataPosition(position)), selectAll);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1000) {
            return new ThemeActivityHolder(activity, LayoutInflater.from(activity).inflate(R.layout.item_custom_themes_add, parent, false));
        }
        View view;
        // DisplayMode 0 uses the "_as" layout variants, and orientation 0 picks the horizontal
        // layout in either family.
        if (DisplayMode.getMode() != 0) {
            view = LayoutInflater.from(this.activity).inflate(this.orientation == 0 ? R.layout.item_theme_info_horizontal : R.layout.item_theme_info_vertical, parent, false);
        } else {
            view = LayoutInflater.from(this.activity).inflate(this.orientation == 0 ? R.layout.item_theme_info_horizontal_as : R.layout.item_theme_info_vertical_as, parent, false);
        }
        ThemeStyleHolder holder = new ThemeStyleHolder(activity, view, layoutStyle);
        holder.setSelectListener(itemSelector);
        // Read at creation, so a later setAddItemHidden reaches only holders created afterwards.
        holder.setExternal(addItemHidden);
        return holder;
    }

    public int toDataPosition(final int position) {
        // With the add row shown, adapter position 3 maps to list index 2; without it, positions
        // pass through unchanged.
        return isAddItemShown() ? position - 1 : position;
    }

    public List<ColorItem> getSelectedThemes() {
        return selectedThemes;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        if (editMode) {
            this.selectAll = selectAll;
            // Turning the flag on does not add items; only turning it off clears the selection.
            if (!selectAll) {
                selectedThemes.clear();
            }
            if (selectionListener != null) {
                // Reports whether the counts match: with 5 themes and 2 selected this is false,
                // and with no themes and none selected it is true.
                selectionListener.onSelectAllChanged(isAllSelected());
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public boolean isAllSelected() {
        // Compares counts only; this matches the real selection because selectItem skips
        // duplicates and selectAllItems clears before adding.
        return CollectionUtils.size(themes) == CollectionUtils.size(selectedThemes);
    }

    public void setEditMode(final boolean editMode) {
        // No refresh is made here; rows pick up the change on their next bind.
        this.editMode = editMode;
    }

    public void setAddItemHidden(final boolean addItemHidden) {
        // No refresh is made, so the count and view types change only on the next layout.
        this.addItemHidden = addItemHidden;
    }

    public void setThemes(final List<ColorItem> themes) {
        setThemesAndNotify(themes, true);
    }

    /**
     * Passing false for apply lets a caller replace the data and refresh later itself.
     */
    public void setThemesAndNotify(final List<ColorItem> themes, final boolean apply) {
        this.themes.clear();
        if (CollectionUtils.size(themes) > 0) {
            this.themes.addAll(themes);
        }
        if (apply) {
            notifyDataSetChanged();
        }
    }

    /**
     * Shared by every theme holder, so all rows read and change the one selectedThemes list.
     */
    private final ItemSelector itemSelector = new ItemSelector() {
        @Override
        public void selectItem(ColorItem item) {
            if (editMode) {
                // Already-selected items are ignored, keeping the list free of duplicates.
                if (isItemSelected(item)) {
                    return;
                }
                selectedThemes.add(item);
                // The first selection switches selectAll on through setSelectAll, which reports
                // onSelectAllChanged and redraws every row with the flag set.
                if (!selectAll) {
                    setSelectAll(true);
                }
                if (selectionListener != null) {
                    selectionListener.onAllSelectionChanged(isAllItemsSelected());
                }
            }
        }

        @Override
        public void deselectItem(ColorItem item) {
            if (editMode) {
                // selectAll stays true even when the last item is deselected; only an explicit
                // setSelectAll(false) clears it.
                if (isItemSelected(item)) {
                    selectedThemes.remove(item);
                }
                if (selectionListener != null) {
                    selectionListener.onAllSelectionChanged(isAllItemsSelected());
                }
            }
        }

        @Override
        public boolean isItemSelected(ColorItem item) {
            return selectedThemes.contains(item);
        }

        // Gives the same result as the adapter's isAllSelected.
        public boolean isAllItemsSelected() {
            return CollectionUtils.size(themes) == CollectionUtils.size(selectedThemes);
        }
    };
}
