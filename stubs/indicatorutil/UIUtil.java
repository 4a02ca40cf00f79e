// Stands in for the tab-indicator library (a third-party ViewPager tab indicator, relocated into
// these packages, that no Maven registry serves): a small working version of the parts the gallery
// uses.
package indicatorutil;

import android.content.Context;

/**
 * Unit conversion for the indicator's callers.
 */
public final class UIUtil {

    private UIUtil() {
    }

    /** The number of pixels in the given number of density-independent pixels, rounded. */
    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
