/*
 * A lazily created singleton that reads night mode from the ActivityStack context's configuration
 * on every query and picks each colour from a day/night resource pair. applyTheme resolves four
 * colours once, then walks a view tree pushing them into views by string tag. Switches are
 * detected by registering this object as ComponentCallbacks on the application when listeners
 * arrive and comparing each new configuration with the last mode seen.
 */
package theme;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.ThemeListener;
import util.ActivityStack;

import locker.app.safe.applocker.R;

/**
 * Day/night theme of the app. Night is on when the application's configuration has
 * UI_MODE_NIGHT_YES; colours come from the day or night colour resources accordingly.
 * <p>
 * applyTheme() recolours the views of a tree that carry one of the theme tags
 * (android:tag in the layout): {@link #TAG_TEXT}, {@link #TAG_TEXT_SECONDARY}, {@link #TAG_ICON},
 * {@link #TAG_BACKGROUND}. Untagged views keep the colours their layout gives them.
 * <p>
 * Listeners hear about a switch between day and night, detected from the application's
 * configuration changes.
 */
public class ThemeSettings implements ComponentCallbacks {

    /** A TextView whose text takes the primary text colour. */
    public static final String TAG_TEXT = "theme_text";
    /** A TextView whose text takes the secondary text colour. */
    public static final String TAG_TEXT_SECONDARY = "theme_text_secondary";
    /** An ImageView tinted with the icon colour. */
    public static final String TAG_ICON = "theme_icon";
    /** A view whose background becomes the surface colour. */
    public static final String TAG_BACKGROUND = "theme_background";

    /**
     * Volatile for the double-checked lock in getInstance.
     */
    private static volatile ThemeSettings instance;

    private final List<ThemeListener> listeners = new CopyOnWriteArrayList<>();
    private Application registeredApplication;
    /**
     * Last night flag seen; onConfigurationChanged notifies only when a new flag differs from it.
     */
    private boolean lastNight;

    private ThemeSettings() {
        // Seeded from the current configuration so the first change counts as a switch only if the
        // mode really differs.
        lastNight = isNightTheme();
    }

    public static ThemeSettings getInstance() {
        if (instance == null) {
            synchronized (ThemeSettings.class) {
                if (instance == null) {
                    instance = new ThemeSettings();
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return ActivityStack.getInstance().getContext();
    }

    /** True when the application's configuration is in night mode. */
    public boolean isNightTheme() {
        Context context = getContext();
        if (context == null) {
            // Without a context the app is treated as being in day mode.
            return false;
        }
        int uiMode = context.getResources().getConfiguration().uiMode;
        // The mask keeps only the night bits, e.g. UI_MODE_TYPE_NORMAL | UI_MODE_NIGHT_YES masks
        // to UI_MODE_NIGHT_YES and gives true, while UI_MODE_NIGHT_UNDEFINED gives false.
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Same as {@link #isNightTheme()}. */
    public boolean isNightMode() {
        return isNightTheme();
    }

    private int getColor(int dayRes, int nightRes) {
        Context context = getContext();
        if (context == null) {
            return 0;
        }
        // The mode is re-read on each call, so callers must fetch colours again after a switch.
        return ContextCompat.getColor(context, isNightTheme() ? nightRes : dayRes);
    }

    /** The app's accent colour, the same by day and by night. */
    public int getPrimaryColor() {
        Context context = getContext();
        return context == null ? 0 : ContextCompat.getColor(context, R.color.theme_color);
    }

    /** The colour of plain (untinted) icons. */
    public int getIconColor() {
        return getColor(R.color.theme_icon_day, R.color.theme_icon_night);
    }

    public int getTextColor() {
        return getColor(R.color.theme_text_day, R.color.theme_text_night);
    }

    public int getSecondaryTextColor() {
        return getColor(R.color.theme_text_secondary_day, R.color.theme_text_secondary_night);
    }

    public int getBackgroundColor() {
        return getColor(R.color.theme_background_day, R.color.theme_background_night);
    }

    /**
     * Recolours the tagged views of the tree under root (root included) for the current theme.
     */
    public void applyTheme(View root) {
        // Nothing is recoloured without a context, since every colour would come out as 0.
        if (root == null || getContext() == null) {
            return;
        }
        // The four colours are resolved once here and passed down the recursion rather than looked
        // up per view.
        applyTheme(root, getTextColor(), getSecondaryTextColor(), getIconColor(), getBackgroundColor());
    }

    private void applyTheme(View view, int text, int secondary, int icon, int background) {
        Object tag = view.getTag();
        // Only String tags are matched, which also keeps null out of the switch; other tag objects
        // are left alone.
        if (tag instanceof String) {
            switch ((String) tag) {
                case TAG_TEXT:
                    // A text tag on a view that is not a TextView is ignored, as is an icon tag on
                    // a non-ImageView.
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(text);
                    }
                    break;
                case TAG_TEXT_SECONDARY:
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(secondary);
                    }
                    break;
                case TAG_ICON:
                    if (view instanceof ImageView) {
                        ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(icon));
                    }
                    break;
                case TAG_BACKGROUND:
                    // Works on any view type; a non-colour background such as a shape is replaced
                    // by a flat ColorDrawable.
                    view.setBackgroundColor(background);
                    break;
                default:
                    break;
            }
        }
        // Children are visited whatever the parent's tag, depth-first in child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), text, secondary, icon, background);
            }
        }
    }

    /**
     * Registers a listener for day/night switches. The first registration starts watching the
     * application's configuration.
     */
    public void addListener(ThemeListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        Application application = ActivityStack.getInstance().getApplication();
        // Callbacks move only when the application object differs; if none is known yet, nothing
        // is registered until a later addListener finds one.
        if (application != null && registeredApplication != application) {
            if (registeredApplication != null) {
                registeredApplication.unregisterComponentCallbacks(this);
            }
            registeredApplication = application;
            // Re-seeded at registration so the next change is compared with the mode current at
            // that moment.
            lastNight = isNightTheme();
            application.registerComponentCallbacks(this);
        }
    }

    public void removeListener(ThemeListener listener) {
        // Removing the last listener leaves the component callbacks registered.
        listeners.remove(listener);
    }

    /** Tells the listeners when the configuration switched between day and night. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean night = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Configuration changes that do not flip night mode, such as rotation, are dropped here.
        if (night == lastNight) {
            return;
        }
        lastNight = night;
        for (ThemeListener listener : listeners) {
            listener.onThemeChanged(night);
        }
    }

    /**
     * Required by ComponentCallbacks; nothing is released.
     */
    @Override
    public void onLowMemory() {
    }
}
