// Stands in for the tab-indicator library (a third-party ViewPager tab indicator, relocated into
// these packages, that no Maven registry serves): a small working version of the parts the gallery
// uses.
package navigatorbase;

/**
 * A tab title (the implementation is a View). As the pager scrolls from page p to page p + 1 with
 * offset f, title p "leaves" by f and title p + 1 "enters" by f; leftToRight tells that the
 * indicator moves towards higher indexes.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
