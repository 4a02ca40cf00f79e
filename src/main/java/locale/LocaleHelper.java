/*
 * Chooses the app's locale from a pluggable provider and applies it to contexts and configuration
 * changes. getLocale falls back to the JVM default locale when no provider is set or when the
 * provider returns null. onActivityCreate records the locale each activity was built with.
 * onActivityResume recreates the activity when the current locale differs from that record, and
 * onActivityDestroy drops the record.
 */
package locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's language: English when the user asked for it, else the provider's (the system's)
 * locale. Activities wrap their base context with it and are recreated on resume when the
 * language changed while they were in the background.
 */
public class LocaleHelper {

    private static LocaleProvider localeProvider;
    /**
     * Weak keys let a destroyed activity be collected even if onActivityDestroy is never called
     * for it.
     */
    private static final Map<Activity, Locale> activityLocales = new WeakHashMap<>();

    public static void setLocaleProvider(LocaleProvider provider) {
        localeProvider = provider;
    }

    public static Locale getLocale() {
        if (localeProvider == null) {
            return Locale.getDefault();
        }
        // The English switch wins over whatever locale the provider reports.
        if (localeProvider.isUseEnglish()) {
            return Locale.ENGLISH;
        }
        Locale locale = localeProvider.getLocale();
        return locale == null ? Locale.getDefault() : locale;
    }

    /** A context whose resources use the app's language. */
    public static Context wrapContext(Context base) {
        // Copies the base configuration so that only the locale differs from it.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(getLocale());
        return base.createConfigurationContext(configuration);
    }

    /** Keeps the app's language on a configuration change (the system would reset it). */
    public static void updateActivityConfiguration(Context context, Configuration newConfig) {
        newConfig.setLocale(getLocale());
    }

    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        activityLocales.put(activity, getLocale());
    }

    public static void onActivityResume(Activity activity) {
        Locale created = activityLocales.get(activity);
        if (created != null && !created.equals(getLocale())) {
            // The stale entry is dropped first; the recreated activity is a new key that registers
            // itself again in onActivityCreate.
            activityLocales.remove(activity);
            activity.recreate();
        }
    }

    public static void onActivityDestroy(Activity activity) {
        activityLocales.remove(activity);
    }

    public interface LocaleProvider {
        Locale getLocale();

        boolean isUseEnglish();
    }
}
