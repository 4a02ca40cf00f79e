/*
 * Tiles read and change a grid's selection through this, one ColorItem at a time.
 */
package listener;

import entity.ColorItem;

/** The selection of a theme grid, as its tiles use it. */
public interface ItemSelector {

    void selectItem(ColorItem item);

    void deselectItem(ColorItem item);

    boolean isItemSelected(ColorItem item);
}
