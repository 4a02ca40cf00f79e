/*
 * Fixes the base pad to the light-on-dark palette with translucent filled circular keys.
 */
package lockview;

import android.content.Context;

/** The built-in number look 0002: light keys drawn as filled translucent discs. */
public class NumberViewer0002 extends NumberViewer {
    public NumberViewer0002(Context context) {
        super(context, true, KEYS_FILLED);
    }
}
