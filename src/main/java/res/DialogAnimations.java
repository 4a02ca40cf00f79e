/*
 * Holds the window animation style id used by the gallery's dialogs.
 */
package res;

import locker.app.safe.applocker.R;

/**
 * Window animation styles of the gallery's dialogs. Each field equals an R.style id, so it stays
 * a compile-time constant.
 */
public final class DialogAnimations {

    /** The default of ui.BaseAlertDialog: fade in and out. */
    public static final int DIALOG = R.style.WindowFadeAnimation;

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private DialogAnimations() {
    }
}
