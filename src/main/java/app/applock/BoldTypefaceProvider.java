/*
 * Supplies a bold typeface from a lazily created singleton. For English it returns the bundled
 * roboto_bold font resource. Other languages get the system Roboto-Bold file, loaded once and
 * cached, or DEFAULT_BOLD if that load throws.
 */
package app.applock;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import locale.LocaleHelper;
import locker.app.safe.applocker.R;

public class BoldTypefaceProvider {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BoldTypefaceProvider instance;
    private Typeface boldTypeface;

    public static BoldTypefaceProvider getInstance() {
        if (instance == null) {
            synchronized (BoldTypefaceProvider.class) {
                if (instance == null) {
                    instance = new BoldTypefaceProvider();
                }
            }
        }
        return instance;
    }

    public Typeface getBoldTypeface(Context context) {
        // Compares only the language code, so any English region takes this branch.
        if ("en".equals(LocaleHelper.getLocale().getLanguage())) {
            return ResourcesCompat.getFont(context, R.font.roboto_bold);
        }
        return loadRobotoBold();
    }

    public Typeface loadRobotoBold() {
        if (boldTypeface == null) {
            try {
                boldTypeface = Typeface.createFromFile(
                        "/system/fonts/Roboto-Bold.ttf");
            } catch (Exception ignored) {
                boldTypeface = Typeface.DEFAULT_BOLD;
            }
        }
        return boldTypeface;
    }
}
