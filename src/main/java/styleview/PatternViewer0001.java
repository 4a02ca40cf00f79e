/*
 * Builds the shared pattern view from a style's tone: any tone but "light", a null tone included,
 * passes true, with fixed colour 0xFFFFFFFF.
 */
package styleview;

import android.content.Context;

import entity.ColorItem;
import lockview.PatternViewer;

/** The built-in pattern look 0001: a white path, dark dots when the style's tone is light. */
public class PatternViewer0001 extends PatternViewer {
    public PatternViewer0001(Context context, ColorItem item) {
        super(context, !"light".equals(item.getTone()), 0xFFFFFFFF);
    }
}
