/*
 * Fixes the base pad to the light-on-dark palette with no key backgrounds.
 */
package lockview;

import android.content.Context;

/** The built-in number look 9999: light keys drawn as bare digits. */
public class NumberViewer9999 extends NumberViewer {
    public NumberViewer9999(Context context) {
        super(context, true, KEYS_PLAIN);
    }
}
