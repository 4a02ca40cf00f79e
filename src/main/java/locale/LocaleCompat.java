/*
 * Returns the first locale of the system-wide resources, which an app's own per-context language
 * override does not change.
 */
package locale;

import android.content.res.Resources;

import java.util.Locale;

/**
 * The device's own language, whatever language the app's resources were switched to.
 */
public class LocaleCompat {

    public static Locale getLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }
}
