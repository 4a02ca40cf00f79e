/*
 * A MenuPopup whose entries come either from a fixed three-item rotation list or from the
 * activity's popup items, depending on the type given at construction. Chosen entries are passed
 * unchanged to the listener along with the tapped row.
 */
package menu;

import android.view.View;

import com.prisario.gallery.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import locker.app.safe.applocker.R;

/**
 * A drop-down submenu, opened from an entry of another menu (which stays open under it until a
 * choice is made). {@link #TYPE_ROTATE} lists the rotations (left, right, 180°);
 * {@link #TYPE_POPUP} lists the activity's popup items. The choice goes to the listener.
 */
public class ActionPopup extends MenuPopup {

    public static final int TYPE_POPUP = 0;
    public static final int TYPE_ROTATE = 1;

    private final int type;
    private final ActionListener listener;

    public ActionPopup(BaseActivity activity, int type, ActionListener listener) {
        super(activity);
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected List<ActionItem> getItems() {
        // The rotation list is rebuilt on each call; any type other than TYPE_ROTATE falls back to
        // the activity's popup items.
        if (type == TYPE_ROTATE) {
            List<ActionItem> items = new ArrayList<>();
            items.add(ActionItem.create(R.string.rotate_left));
            items.add(ActionItem.create(R.string.rotate_right));
            items.add(ActionItem.create(R.string.rotate_180));
            return items;
        }
        return activity.getPopupItems();
    }

    @Override
    protected void onItemChosen(ActionItem item, View row) {
        // A null listener is allowed; the choice is then ignored.
        if (listener != null) {
            listener.onActionItemClick(item, row);
        }
    }
}
