/*
 * A holder of colour resource ids that cannot be instantiated, because its only constructor is
 * private.
 */
package app.ids;

import locker.app.safe.applocker.R;

/**
 * Colours of the gallery screens. Each field equals an R.color id, so it stays a compile-time
 * constant.
 */
public final class ColorIds {

    /** Backdrop of the photo preview screens, also used for their navigation bar. */
    public static final int preview_bg = R.color.preview_bg;

    private ColorIds() {
    }
}
