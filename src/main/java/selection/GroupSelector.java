/*
 * Keeps the picked albums in a LinkedHashSet, so order is kept and duplicates are ignored. It
 * tells the listener the new count only when an add or remove really changes the set, and tells it
 * the mode only when the mode actually flips.
 */
package selection;

import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The albums (folders) selected on a vault page, in the order they were picked, and whether the
 * page is selecting folders. The listener hears of count and mode changes.
 */
public class GroupSelector {

    /**
     * Membership depends on GroupEntity's equals and hashCode.
     */
    private final Set<GroupEntity> selected = new LinkedHashSet<>();
    private boolean selectMode;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The selected albums (a copy). */
    public List<GroupEntity> getSelectedGroups() {
        return new ArrayList<>(selected);
    }

    public boolean isSelected(GroupEntity group) {
        return selected.contains(group);
    }

    public void setSelected(GroupEntity group, boolean select) {
        // add and remove report whether the set changed, so repeated selects or deselects send no
        // callback.
        boolean changed = select ? selected.add(group) : selected.remove(group);
        if (changed && listener != null) {
            listener.onGroupCountChanged(selected.size());
        }
    }

    /** Selects all of groups (select true) or none of them. */
    public void selectAll(Collection<GroupEntity> groups, boolean select) {
        if (groups == null) {
            return;
        }
        // One callback for the whole batch, with the size after it, and only if at least one album
        // was added or removed.
        boolean changed = select ? selected.addAll(groups) : selected.removeAll(groups);
        if (changed && listener != null) {
            listener.onGroupCountChanged(selected.size());
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /** Leaving select mode clears the selection. */
    public void setSelectMode(boolean selectMode) {
        // Setting the current mode again does nothing and sends no callback.
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        // Leaving the mode empties the selection without a count callback; only the mode callback
        // follows.
        if (!selectMode) {
            selected.clear();
        }
        if (listener != null) {
            listener.onGroupSelectModeChanged(selectMode);
        }
    }

    public interface Listener {
        void onGroupCountChanged(int count);

        void onGroupSelectModeChanged(boolean selectMode);
    }
}
