/*
 * Constant values for the look of the themed dialogs. Nothing here is computed at run time.
 */
package config;

/**
 * Fixed look of the app's themed dialogs: the corner radius of their panel and its background by
 * day and by night.
 */
public final class DialogConstants {

    /** Corner radius of a dialog panel, in dp. */
    public static final float cornerRadius = 16f;
    /** Panel background by day. */
    public static final int lightBackground = 0xFFFFFFFF;
    /** Panel background by night. */
    public static final int darkBackground = 0xFF26272D;

    /**
     * Never instantiated; only the constants are used.
     */
    private DialogConstants() {
    }
}
