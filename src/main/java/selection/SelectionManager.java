/*
 * Keeps the picked images in insertion order, plus a separate list of checked items that
 * operations and previews use. Selection changes reach the listener as a count only when the set
 * really changed, while setSelectedImages and clearSelection always report. Leaving select mode
 * empties the selection, but the checked items are left alone.
 */
package selection;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The images selected on a gallery screen, in the order they were picked, and whether the screen
 * is in selection mode. The listener hears of count and mode changes and of a reset.
 */
public class SelectionManager {

    /**
     * The LinkedHashSet keeps pick order and ignores duplicates; add and remove report whether
     * anything changed, and that result gates the count callback.
     */
    private final Set<ImageEntity> selected = new LinkedHashSet<>();
    /**
     * Independent of the selection: only setCheckedItems replaces it, and neither mode changes nor
     * clearSelection touch it.
     */
    private final List<ImageEntity> checkedItems = new ArrayList<>();
    private boolean selectMode;
    private SelectionListener listener;

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        if (this.selectMode != selectMode) {
            this.selectMode = selectMode;
            // The selection is emptied without a count callback; only the mode callback follows.
            if (!selectMode) {
                selected.clear();
            }
            if (listener != null) {
                listener.onSelectModeChanged(selectMode);
            }
        }
    }

    /** The selected images, in the order they were picked (a copy). */
    public List<ImageEntity> getSelected() {
        // A fresh list each call, so callers may change it without affecting the selection.
        return new ArrayList<>(selected);
    }

    public boolean isSelected(ImageEntity entity) {
        return selected.contains(entity);
    }

    public void setSelected(ImageEntity entity, boolean select) {
        boolean changed = select ? selected.add(entity) : selected.remove(entity);
        if (changed) {
            notifyCount();
        }
    }

    public void setSelected(Collection<ImageEntity> entities, boolean select) {
        if (entities == null) {
            return;
        }
        boolean changed = select ? selected.addAll(entities) : selected.removeAll(entities);
        if (changed) {
            notifyCount();
        }
    }

    public boolean isAllSelected(Collection<ImageEntity> entities) {
        // A null or empty collection is never all selected.
        return entities != null && !entities.isEmpty() && selected.containsAll(entities);
    }

    public void selectAll(Collection<ImageEntity> entities) {
        setSelected(entities, true);
    }

    public void clearSelection() {
        // Unlike setSelectMode, this always notifies: first a reset, then a count of 0.
        selected.clear();
        if (listener != null) {
            listener.onSelectionReset();
        }
        notifyCount();
    }

    /**
     * The items an operation acts on, which can be more than the selected images (for example
     * the images of the selected albums as well), or the list a preview pages through.
     */
    public List<ImageEntity> getCheckedItems() {
        // Returns the live list rather than a copy, so changes made by callers change it here.
        return checkedItems;
    }

    public void setCheckedItems(List<ImageEntity> items) {
        checkedItems.clear();
        if (items != null) {
            checkedItems.addAll(items);
        }
    }

    /**
     * Replaces the whole selection and always reports the count, even when nothing changed.
     */
    public void setSelectedImages(List<ImageEntity> images) {
        selected.clear();
        if (images != null) {
            selected.addAll(images);
        }
        notifyCount();
    }

    private void notifyCount() {
        if (listener != null) {
            listener.onSelectCountChanged(selected.size());
        }
    }

    public interface SelectionListener {
        void onSelectCountChanged(int count);

        void onSelectModeChanged(boolean selectMode);

        void onSelectionReset();
    }
}
