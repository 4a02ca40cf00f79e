/*
 * Divides a byte count by 1024 until it drops below 1024 or the TB unit is reached, then formats
 * it with a locale-aware DecimalFormat.
 */
package cleanutil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats byte counts for display.
 */
public class FormatUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A byte count in the largest unit (1024 steps) that keeps the value at 1 or more, with at
     * most two decimals, e.g. 512 gives "512 B", 1536 gives "1.5 KB", 1048576 gives "1 MB".
     * Negative counts are shown as "0 B".
     */
    public static String formatSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        double value = size;
        int unit = 0;
        // Stops at TB, so 2^50 bytes shows as "1024 TB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // "#.##" rounds to two decimals and drops trailing zeros, e.g. 5000 gives "4.88 KB"; the
        // decimal separator follows the default locale.
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.getDefault()));
        return format.format(value) + " " + UNITS[unit];
    }
}
