/*
 * Null-tolerant string checks: null counts as empty with length 0, two nulls are equal, and a null
 * on either side never contains the other.
 */
package utils;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static int length(CharSequence s) {
        return s == null ? 0 : s.length();
    }

    /** True when both are null or both hold the same characters. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True when text contains part, ignoring case; false when either is null. */
    public static boolean contains(String text, String part) {
        if (text == null || part == null) {
            return false;
        }
        // Both sides are lowercased with the default locale before the substring test; for
        // example, "IMG_01" contains "img".
        return text.toLowerCase().contains(part.toLowerCase());
    }
}
