/*
 * Builds the shared pattern view from a style's tone: any tone but "light", a null tone included,
 * passes true, together with the fixed colour 0xFF4C8DFF.
 */
package styleview;

import android.content.Context;

import entity.ColorItem;
import lockview.PatternViewer;

/** The pattern look of a downloaded style: a blue path, dark dots when the style's tone is light. */
public class DownloadPatternViewer extends PatternViewer {
    public DownloadPatternViewer(Context context, ColorItem item) {
        super(context, !"light".equals(item.getTone()), 0xFF4C8DFF);
    }
}
