/*
 * The base keeps only the activity and the two views, which subclasses must assign; the getters
 * return null until they do. Subclasses supply the data loading and both menu lists, and may
 * override the back, change and release hooks.
 */
package privacy;

import android.view.View;

import com.prisario.gallery.base.BaseGalleryActivity;

import java.util.List;

import menu.ActionItem;
import menu.MenuPopup;

/**
 * A page of the vault screen: the bar it shows while selecting (titleView), its content
 * (pageView), its data and the entries of the screen's menu.
 */
public abstract class BasePage implements View.OnClickListener, MenuPopup.OnMenuItemClickListener {

    protected final BaseGalleryActivity activity;
    protected View titleView;
    protected View pageView;

    public BasePage(BaseGalleryActivity activity) {
        this.activity = activity;
    }

    public View getTitleView() {
        return titleView;
    }

    public View getPageView() {
        return pageView;
    }

    /** Loads the page's data again. */
    public abstract void refreshData();

    /** The data changed through an operation of the page (delete, unhide, rename). */
    public void onDataChanged() {
        // By default any change reloads everything; a page that can update in place may override
        // this.
        refreshData();
    }

    /** Leaves a mode of the page (such as selecting); false when back should close the screen. */
    public boolean onBackPressed() {
        // The default has no mode to leave, so the page never consumes back.
        return false;
    }

    /** The menu entries while nothing is selected. */
    public abstract List<ActionItem> getDefaultMenuItems();

    /** The menu entries while selecting. */
    public abstract List<ActionItem> getSelectionMenuItems();

    /** The page is closed with its screen. */
    public void release() {
    }
}
