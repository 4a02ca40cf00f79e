/*
 * Builds the shared pattern view from a style's tone: any tone but "light", a null tone included,
 * passes true, with fixed colour 0xFF4C8DFF.
 */
package styleview;

import android.content.Context;

import entity.ColorItem;
import lockview.PatternViewer;

/** The built-in pattern look 0002: a blue path, dark dots when the style's tone is light. */
public class PatternViewer0002 extends PatternViewer {
    public PatternViewer0002(Context context, ColorItem item) {
        super(context, !"light".equals(item.getTone()), 0xFF4C8DFF);
    }
}
