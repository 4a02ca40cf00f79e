/*
 * One process-wide instance holds at most one Callback; request() calls it on the caller's thread
 * and reports whether anyone was registered to ask.
 */
package permission;

/**
 * Hands a storage-access request from code without a screen (the browser's downloads) to the
 * screen that registered a Callback.
 */
public class Bus {

    private static final Bus INSTANCE = new Bus();

    private Callback callback;

    public static Bus getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        // Replaces any earlier callback; passing null makes request() return false.
        this.callback = callback;
    }

    /** Asks through the registered callback; false when none is registered. */
    public boolean request() {
        if (callback == null) {
            return false;
        }
        callback.onRequest();
        return true;
    }
}
