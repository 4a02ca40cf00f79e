/*
 * Holds one timestamp, written on each lock-screen input and read by the lock engine.
 */
package input;

import android.os.SystemClock;

/**
 * Remembers when the user last typed on the lock screen, so the lock engine can tell a screen in
 * use from an idle one.
 */
public class InputTracker {
    private static final InputTracker INSTANCE = new InputTracker();
    /**
     * volatile so that a write from one thread is seen by reads from others. elapsedRealtime keeps
     * counting and ignores changes to the wall clock.
     */
    private volatile long lastInputTime;

    public static InputTracker getInstance() {
        return INSTANCE;
    }

    public void notifyInput() {
        lastInputTime = SystemClock.elapsedRealtime();
    }

    /** The elapsedRealtime of the last input, 0 when there was none. */
    public long getLastInputTime() {
        return lastInputTime;
    }
}
