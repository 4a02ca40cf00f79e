/*
 * Builds the shared pattern view from a SerializableThemeResource's tone rather than a
 * ColorItem's: any tone but "light", null included, passes true, with colour 0xFF26C6DA.
 */
package styleview;

import android.content.Context;

import entity.SerializableThemeResource;
import lockview.PatternViewer;

/** The pattern look of a catalogue style: a teal path, dark dots when the style's tone is light. */
public class ResourcePatternViewer extends PatternViewer {
    public ResourcePatternViewer(Context context, SerializableThemeResource item) {
        super(context, !"light".equals(item.getTone()), 0xFF26C6DA);
    }
}
