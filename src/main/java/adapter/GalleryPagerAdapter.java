/*
 * Feeds a ViewPager from views that already exist, together with their tab titles, both copied at
 * construction so that later edits to the caller's lists change neither the pages nor their count.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages over a fixed list of views, one page per view, each with the title at the same index
 * (shown by the tab indicator).
 */
public class GalleryPagerAdapter extends PagerAdapter {

    private final List<View> views;
    private final List<String> titles;

    public GalleryPagerAdapter(List<? extends View> views, List<String> titles) {
        this.views = new ArrayList<>(views);
        this.titles = titles == null ? new ArrayList<>() : new ArrayList<>(titles);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so the match is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view is only ever in one page; a stale parent (after a data set change) is left first.
        if (view.getParent() instanceof ViewGroup && view.getParent() != container) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The view is added only while it has no parent, so a view that is already in this
        // container is not added twice, which would throw.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title, including every title when the titles list was null, gives null rather
        // than an exception.
        return position >= 0 && position < titles.size() ? titles.get(position) : null;
    }
}
