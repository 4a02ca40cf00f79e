/*
 * Detects the device maker by matching substrings in the lowercased manufacturer and brand, and
 * checks the API level for fingerprint support.
 */
package util;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the device maker's system apart where settings screens or background rules differ.
 */
public class DeviceChecker {

    private static boolean makerIs(String... names) {
        // Both fields are joined so that a sub-brand matches whichever field carries it.
        // Locale.ROOT keeps the lowercasing independent of the device language.
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (maker.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /** Xiaomi, Redmi and POCO phones (MIUI / HyperOS). */
    public static boolean isMiui() {
        return makerIs("xiaomi", "redmi", "poco");
    }

    /** Huawei and Honor phones (EMUI / MagicOS). */
    public static boolean isHuawei() {
        return makerIs("huawei", "honor");
    }

    /** OPPO, realme and OnePlus phones (ColorOS). */
    public static boolean isOppo() {
        return makerIs("oppo", "realme", "oneplus");
    }

    /** The fingerprint API exists (Android 6+). */
    public static boolean isSupported() {
        // Checks only the API level, not whether the device has a fingerprint sensor.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
