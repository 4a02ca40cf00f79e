// Stands in for the tab-indicator library (a third-party ViewPager tab indicator, relocated into
// these packages, that no Maven registry serves): a small working version of the parts the gallery
// uses.
package navigatorbase;

import java.util.List;

/**
 * The mark under (or behind) the titles (the implementation is a View). It is given where the
 * titles are, and follows the pager's scrolling between them.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The bounds of each title, in the indicator's coordinates, index for index. */
    void onPositionDataProvide(List<PositionData> positionData);
}
