/*
 * Gives the fixed, ordered entries of the floating bar over a photo preview; rotate is built as a
 * submenu entry and the others as plain ones.
 */
package menu;

import java.util.ArrayList;
import java.util.List;

import locker.app.safe.applocker.R;

/**
 * The entries of the floating action bar over a photo preview: rotate (with its submenu), set as,
 * and details.
 */
public final class FloatingItems {

    private FloatingItems() {
    }

    /** A new list of the floating entries. */
    public static List<ActionItem> getItems() {
        // A fresh list on each call, so a caller may change it without affecting other callers.
        List<ActionItem> items = new ArrayList<>();
        items.add(ActionItem.createSubMenu(R.string.rotate));
        items.add(ActionItem.create(R.string.set_as));
        items.add(ActionItem.create(R.string.details));
        return items;
    }
}
