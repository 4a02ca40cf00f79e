/*
 * Returns the three-letter country code of the configuration's locale. It falls back to the JVM
 * default locale when the first lookup throws or yields null, and returns null if both fail.
 */
package app.country;

import android.content.Context;

import java.util.Locale;

import util.Logger;

/**
 * Utility methods for locale operations.
 */
public class LocaleUtils {
    public static String getIso3Country(Context context) {
        String iso3Country = null;
        try {
            iso3Country = context.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
            Logger.d("LanguageUtils", e);
        }
        if (iso3Country == null) {
            try {
                iso3Country = Locale.getDefault().getISO3Country();
            } catch (Exception e) {
                Logger.d("LanguageUtils", e);
            }
        }
        return iso3Country;
    }
}
