/*
 * Builds the shared pattern view from a style's tone: any tone but "light", a null tone included,
 * passes true, together with the fixed colour 0xFFFFFFFF.
 */
package styleview;

import android.content.Context;

import entity.ColorItem;
import lockview.PatternViewer;

/** The pattern look over a user's own wallpaper: a white path, dark dots when the style's tone is light. */
public class CustomPatternViewer extends PatternViewer {
    public CustomPatternViewer(Context context, ColorItem item) {
        super(context, !"light".equals(item.getTone()), 0xFFFFFFFF);
    }
}
