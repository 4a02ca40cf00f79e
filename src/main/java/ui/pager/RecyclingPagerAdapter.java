/*
 * Page adapter that reuses page views. destroyItem detaches a page and moves its item to a
 * recycled list. instantiateItem takes the oldest recycled item or asks createItem for a new one,
 * then records the position, binds the item and attaches its view. Subclasses supply createItem,
 * bindItem and isItemValid.
 */
package ui.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    /**
     * Items whose views were removed from the pager and are waiting to be reused at any position.
     */
    private final List<PageItem> recycledItems = new LinkedList<>();
    private final List<PageItem> activeItems = new LinkedList<>();

    public abstract boolean isItemValid(PageItem item);


    public abstract PageItem createItem(ViewGroup container, int position);

    public abstract void bindItem(PageItem item);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageItem item = (PageItem) object;
        container.removeView(item.view);
        activeItems.remove(item);
        recycledItems.add(item);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE (the page is rebuilt) is returned when the count is 0, when the page's
        // position is past the end, or when isItemValid returns false. Only an in-range page with
        // isItemValid true stays unchanged.
        if (getCount() != 0) {
            PageItem item = (PageItem) object;
            if (item.getPosition() < getCount() && isItemValid(item)) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A reused item may have shown another position, so bindItem must fully rebind it from
        // item.position; new items also pass through bindItem.
        PageItem item;
        if (!recycledItems.isEmpty()) {
            item = recycledItems.remove(0);
        } else {
            item = createItem(container, position);
        }
        item.position = position;
        bindItem(item);
        container.addView(item.view);
        activeItems.add(item);
        return item;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched to views by identity with the item's view.
        return view == ((PageItem) object).view;
    }

    public static class PageItem {
        /**
         * Written only by the adapter when the item is instantiated.
         */
        private int position;
        public View view;

        public PageItem(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }
}
