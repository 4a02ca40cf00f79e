/*
 * Formats milliseconds as zero-padded HH:MM:SS. Example: 3,725,000 ms is 3725 s, which gives
 * 01:02:05.
 */
package util;

public class TimeFormatter {
    public static String formatDuration(long millis) {
        // Values of one or less, including negatives, give zero; values up to one second round up
        // to one second, while longer ones drop their fraction.
        if (millis <= 1) {
            return "00:00:00";
        }
        if (millis <= 1000) {
            return "00:00:01";
        }
        int seconds = (int) (millis / 1000);
        int[] parts = new int[3];
        parts[0] = seconds / 3600;
        parts[1] = (seconds / 60) % 60;
        parts[2] = seconds % 60;
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < 3; index++) {
            // Only values below 10 get a leading zero, so 100 or more hours print with three
            // digits.
            if (parts[index] < 10) {
                sb.append("0");
            }
            sb.append(parts[index]);
            if (index != 2) {
                sb.append(":");
            }
        }
        return sb.toString();
    }
}
