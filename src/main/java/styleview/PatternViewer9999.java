/*
 * Builds the shared pattern view from a style's tone: any tone but "light", a null tone included,
 * passes true, with fixed colour 0xFFB388FF.
 */
package styleview;

import android.content.Context;

import entity.ColorItem;
import lockview.PatternViewer;

/** The built-in pattern look 9999: a violet path, dark dots when the style's tone is light. */
public class PatternViewer9999 extends PatternViewer {
    public PatternViewer9999(Context context, ColorItem item) {
        super(context, !"light".equals(item.getTone()), 0xFFB388FF);
    }
}
