/*
 * Builds a DialogConfig whose dark look follows the night mode of the context; every other setting
 * keeps its DialogConfig default.
 */
package dialogconfig;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The options a plain dialog gets in a context: centred, closed by back and by an outside tap,
 * dimming the screen behind, and in the dark look while the context is in night mode.
 */
public class DefaultDialogOptions extends DialogConfig {

    private final Context context;

    public DefaultDialogOptions(Context context) {
        this.context = context;
        if (context != null) {
            // Masks uiMode down to its night bits. With a null context no check runs and darkStyle
            // stays false.
            int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            setDarkStyle(night == Configuration.UI_MODE_NIGHT_YES);
        }
    }

    public Context getContext() {
        return context;
    }
}
