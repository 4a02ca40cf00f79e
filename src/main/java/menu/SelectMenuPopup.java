/*
 * Fills the drop-down with the hosting activity's getSheetItems() and passes each chosen row to
 * the listener given at construction.
 */
package menu;

import android.view.View;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

/**
 * The drop-down of a screen's menu button: it lists the activity's sheet items (a screen that
 * hosts pages returns the current page's entries there) and reports the choice to the listener.
 */
public class SelectMenuPopup extends MenuPopup {

    private final OnMenuItemClickListener listener;

    public SelectMenuPopup(BaseActivity activity, OnMenuItemClickListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected List<ActionItem> getItems() {
        // Read again each time the menu opens, so the entries follow the activity's current state.
        return activity.getSheetItems();
    }

    @Override
    protected void onItemChosen(ActionItem item, View row) {
        // A null listener is allowed; a choice then does nothing here.
        if (listener != null) {
            listener.onMenuItemClick(item, row);
        }
    }
}
