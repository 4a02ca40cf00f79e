/*
 * Pages through a fixed list of fragments supplied by the caller, returning the existing instances
 * instead of building new ones. Because of BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page in
 * view is resumed and the others stay no further than STARTED. destroyItem and instantiateItem
 * only delegate to the base class, and getFragmentTag rebuilds the tag under which a page is
 * registered with the FragmentManager.
 */
package ui.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import util.CollectionUtils;

import ui.BaseFragment;

public class ThemePagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference, so the caller's list decides the page count and content.
     */
    private final List<BaseFragment> fragments;

    public ThemePagerAdapter(final FragmentManager fragmentManager, final List<BaseFragment> fragments) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return CollectionUtils.size(fragments);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment with the page's tag is already in
        // the manager.
        return fragments.get(position);
    }

    public String getFragmentTag(int viewId, int index) {
        // Uses the same "android:switcher:" + container id + ":" + item id format as
        // FragmentPagerAdapter's own tags, and getItemId returns the position by default, so
        // container id 42 with index 1 gives "android:switcher:42:1" for findFragmentByTag.
        return "android:switcher:" + viewId + ":" + getItemId(index);
    }
}
