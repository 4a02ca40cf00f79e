/*
 * Shared base of the menus: keeps a static list of the menus that are open and builds their rows.
 * Subclasses call onShown when they appear and onClosed when they go away. A row's click closes
 * all open menus for a plain entry, then hands the item to the subclass's onItemChosen.
 */
package menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.gallery.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;

import locker.app.safe.applocker.R;

/**
 * Base of the app's menus. A menu shows a list of ActionItems of its activity; choosing a plain
 * entry closes every open menu (a submenu's parent too) before the choice is reported, while
 * choosing an entry with a submenu leaves the menus open so the submenu can anchor to the row.
 */
public abstract class BaseActionMenu {

    /** Hears which entry was chosen, with the row view that was tapped. */
    public interface ActionListener {

        void onActionItemClick(ActionItem actionItem, View v);
    }

    /**
     * Static and shared by all menus, so a submenu and its parent are closed together.
     */
    private static final List<BaseActionMenu> openMenus = new ArrayList<>();

    protected final BaseActivity activity;

    protected BaseActionMenu(BaseActivity activity) {
        this.activity = activity;
    }

    /** Shows the menu; anchor is the view it was opened from. */
    public abstract void show(View anchor);

    /** Closes this menu if it shows. */
    public abstract void dismiss();

    /** Closes every open menu. */
    public static void dismissAll() {
        // Iterates over a copy because dismiss can lead to onClosed, which removes entries from
        // openMenus.
        for (BaseActionMenu menu : new ArrayList<>(openMenus)) {
            menu.dismiss();
        }
        // Cleared afterwards as well, covering menus whose dismiss did not report a close.
        openMenus.clear();
    }

    protected void onShown() {
        // The guard keeps a menu listed only once even if it is shown again.
        if (!openMenus.contains(this)) {
            openMenus.add(this);
        }
    }

    protected void onClosed() {
        openMenus.remove(this);
    }

    /** The choice of item on row: reported by onItemChosen, after closing the menus for a plain entry. */
    protected abstract void onItemChosen(ActionItem item, View row);

    /**
     * Adds one row per item to container, in the theme's text colour (dimmed for a disabled
     * entry); returns the number of rows added.
     */
    protected int addRows(ViewGroup container, List<ActionItem> items) {
        // A null list adds nothing and returns 0; null items are skipped and not counted.
        if (items == null) {
            return 0;
        }
        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int textColor = ThemeManager.getInstance().getTheme().getTextColor();
        int disabledColor = ContextCompat.getColor(context, R.color.gb_menu_disabled_text);
        int count = 0;
        for (final ActionItem item : items) {
            if (item == null) {
                continue;
            }
            View row = inflater.inflate(R.layout.gb_action_item, container, false);
            TextView title = row.findViewById(R.id.gb_action_title);
            title.setText(item.getTitleId());
            title.setTextColor(item.isEnabled() ? textColor : disabledColor);
            row.findViewById(R.id.gb_action_arrow).setVisibility(item.hasSubMenu() ? View.VISIBLE : View.GONE);
            // Disabling the row view, not only dimming the title, keeps a disabled entry from
            // being chosen.
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Menus close before onItemChosen runs, so a handler that opens a new menu
                    // does not see it closed. Submenu entries skip this so that their parent stays
                    // open as the anchor.
                    if (!item.hasSubMenu()) {
                        dismissAll();
                    }
                    onItemChosen(item, v);
                }
            });
            container.addView(row);
            count++;
        }
        return count;
    }
}
