/*
 * Builds the shared number keypad from a style's tone: any tone but "light", a null tone included,
 * passes true, together with KEYS_RING.
 */
package styleview;

import android.content.Context;

import entity.ColorItem;
import lockview.NumberViewer;

/** The number look of a catalogue style: thin rings, dark keys when the style's tone is light. */
public class ResourceNumberViewer extends NumberViewer {
    public ResourceNumberViewer(Context context, ColorItem item) {
        super(context, !"light".equals(item.getTone()), KEYS_RING);
    }
}
