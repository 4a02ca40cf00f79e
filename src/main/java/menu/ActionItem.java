/*
 * Describes one menu entry, built only through the two factory methods; only its enabled flag can
 * change after creation.
 */
package menu;

/**
 * One entry of the app's menus (sheets, popups, drop-downs): a title string id, which also serves
 * as the entry's id, whether it opens a submenu (it then shows an arrow, and choosing it leaves
 * the menu open), and whether it can be chosen.
 */
public class ActionItem {

    /**
     * Doubles as the id, so two entries with the same title string cannot be told apart by getId.
     * New entries start enabled.
     */
    private final int titleId;
    private final boolean subMenu;
    private boolean enabled = true;

    /**
     * Private, so callers must go through create or createSubMenu, which makes the submenu flag
     * explicit.
     */
    private ActionItem(int titleId, boolean subMenu) {
        this.titleId = titleId;
        this.subMenu = subMenu;
    }

    /** A plain entry titled titleId. */
    public static ActionItem create(int titleId) {
        return new ActionItem(titleId, false);
    }

    /** An entry titled titleId that opens a submenu. */
    public static ActionItem createSubMenu(int titleId) {
        return new ActionItem(titleId, true);
    }

    /** The entry's id: its title string id. */
    public int getId() {
        return titleId;
    }

    public int getTitleId() {
        return titleId;
    }

    public boolean hasSubMenu() {
        return subMenu;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** A disabled entry is shown dimmed and cannot be chosen. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
