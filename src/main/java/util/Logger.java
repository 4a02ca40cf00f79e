/*
 * Sends messages to the platform log. Debug and info lines pass only while the global DEBUG switch
 * is on; error lines always pass. Every exception entry point (d, logException, logThrowable) ends
 * in the same tagged error call, which writes the throwable's message and its stack trace.
 */
package util;

import android.util.Log;

/**
 * The app's log output. Messages are written only while DEBUG is on; exceptions are always
 * logged, since they mark a failure the code recovered from.
 */
public class Logger {

    /** Debug builds log every message; release builds only failures. */
    public static boolean DEBUG = false;

    public static void log(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void info(String tag, String message) {
        if (DEBUG) {
            Log.i(tag, message);
        }
    }

    public static void error(String message) {
        Log.e("Logger", String.valueOf(message));
    }

    public static void error(String tag, Throwable throwable) {
        // String.valueOf keeps a throwable without a message loggable: a null message is written
        // as the text "null" instead of failing.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void d(String tag, Throwable throwable) {
        error(tag, throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        error(tag, throwable);
    }

    public static void logThrowable(String tag, Throwable throwable) {
        error(tag, throwable);
    }
}
