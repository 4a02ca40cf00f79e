/*
 * Times one span at a time on the monotonic clock. start() overwrites the shared mark, so a second
 * start() discards the first. logElapsed prints only while Logger.DEBUG is on.
 */
package util;

import android.os.SystemClock;

/**
 * Debug timing: start(), then logElapsed(label) logs the milliseconds since start.
 */
public class PerformanceTimer {
    private static long startTime;

    public static void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static void logElapsed(String label) {
        Logger.log("PerformanceTimer", label + ": " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}
