/*
 * Class-wide double-tap guard. All callers share one mark, so a tap within 500 ms of the last
 * accepted tap on any button is refused, and a refused tap leaves the mark where it was.
 */
package util;

import android.os.SystemClock;

/**
 * Guards against double taps: a click is accepted only 500 ms after the last accepted one.
 */
public class LockUtils {
    private static long lastClickTime;

    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500L) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
