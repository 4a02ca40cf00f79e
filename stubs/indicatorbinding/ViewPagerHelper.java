// Stands in for the tab-indicator library (a third-party ViewPager tab indicator, relocated into
// these packages, that no Maven registry serves): a small working version of the parts the gallery
// uses.
package indicatorbinding;

import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.module.magicindicator.MagicIndicator;

/**
 * Connects a tab indicator to a ViewPager.
 */
public final class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /**
     * The indicator follows the pager's scrolling from now on, starting at the pager's current
     * page. (A title's click listener moves the pager the other way.)
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // Unlike the library, whose bind only adds the listener, this stub also reports the
        // pager's current page to the indicator right away.
        int current = viewPager.getCurrentItem();
        magicIndicator.onPageSelected(current);
        magicIndicator.onPageScrolled(current, 0f, 0);
    }
}
