/*
 * Builds the shared number keypad from a style's tone: any tone but "light", a null tone included,
 * passes true, together with KEYS_FILLED.
 */
package styleview;

import android.content.Context;

import entity.ColorItem;
import lockview.NumberViewer;

/** The number look over a user's own wallpaper: filled discs, dark keys on a light tone. */
public class CustomNumberViewer extends NumberViewer {
    public CustomNumberViewer(Context context, ColorItem item) {
        super(context, !"light".equals(item.getTone()), KEYS_FILLED);
    }
}
