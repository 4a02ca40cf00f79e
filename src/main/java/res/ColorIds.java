/*
 * Maps the two root-background states, bars shown and full screen, to colour resource ids.
 */
package res;

import locker.app.safe.applocker.R;

/**
 * Colours the gallery base activity paints its root view with. Each field equals an R.color id,
 * so it stays a compile-time constant.
 */
public final class ColorIds {

    /** Root background while the system bars are shown. */
    public static final int systemUiShown = R.color.system_ui_shown;

    /** Root background while the system bars are hidden (full screen). */
    public static final int systemUiHidden = R.color.system_ui_hidden;

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private ColorIds() {
    }
}
