/*
 * Formats a byte count in steps of 1024, from bytes up to TB.
 */
package util;

import java.util.Locale;

/**
 * Formats file sizes for display.
 */
public class FormatUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** A byte count as "512 B", "1.5 KB", "23.4 MB"…; negative counts as "0 B". */
    public static String format(long size) {
        if (size < 1024) {
            return Math.max(size, 0) + " B";
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Example: 1536 becomes 1.5, giving "1.5 KB"; 153600 becomes 150.0, giving "150 KB", since
        // values of 100 or more drop the decimal. Sizes beyond TB stay in TB.
        return String.format(Locale.getDefault(), value >= 100 ? "%.0f %s" : "%.1f %s", value, UNITS[unit]);
    }
}
