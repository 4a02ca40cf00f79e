/*
 * Turns epoch milliseconds into text with a SimpleDateFormat pattern, using the device's default
 * locale and time zone.
 */
package baselib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats timestamps for display.
 */
public class DateFormatUtils {

    /**
     * The pattern used when none is given.
     */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * @param time    milliseconds since the epoch
     * @param pattern a SimpleDateFormat pattern, or null (or empty) for DEFAULT_PATTERN
     */
    public static String format(long time, String pattern) {
        String p = pattern == null || pattern.isEmpty() ? DEFAULT_PATTERN : pattern;
        // A new SimpleDateFormat is built on each call because instances are not thread-safe; an
        // invalid pattern makes the constructor throw IllegalArgumentException.
        return new SimpleDateFormat(p, Locale.getDefault()).format(new Date(time));
    }
}
