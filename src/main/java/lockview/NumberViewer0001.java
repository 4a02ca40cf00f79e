/*
 * Fixes the base pad to the light-on-dark palette with outlined circular keys.
 */
package lockview;

import android.content.Context;

/** The built-in number look 0001: light keys drawn as thin rings. */
public class NumberViewer0001 extends NumberViewer {
    public NumberViewer0001(Context context) {
        super(context, true, KEYS_RING);
    }
}
