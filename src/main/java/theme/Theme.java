/*
 * Holds only the day-or-night flag; every colour is looked up afresh on each call from the current
 * ActivityStack context, so nothing is cached. With no context the colour getters return 0 and the
 * dialog corner radius is scaled by a density of 1.
 */
package theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import config.DialogConstants;
import util.ActivityStack;

import locker.app.safe.applocker.R;

/**
 * The app's look in one mode, day (light) or night (dark): text, accent and background colours,
 * the status bar style and the dialog background. Colours are read from the day or night colour
 * resources of the application.
 */
public class Theme {

    private final boolean dark;

    public Theme(boolean dark) {
        this.dark = dark;
    }

    protected Context getContext() {
        return ActivityStack.getInstance().getContext();
    }

    /**
     * Shared by every colour getter; a missing context gives 0, which as ARGB is fully
     * transparent.
     */
    protected int getColor(int resId) {
        Context context = getContext();
        return context == null ? 0 : ContextCompat.getColor(context, resId);
    }

    /** True for the night theme. */
    public boolean isDarkMode() {
        return dark;
    }

    /** True for the day theme. */
    public boolean isLightTheme() {
        return !dark;
    }

    /** Dark status bar icons, which the light theme wants. */
    public boolean useLightStatusBar() {
        return !dark;
    }

    public int getTextColor() {
        return getColor(dark ? R.color.theme_text_night : R.color.theme_text_day);
    }

    public int getSecondaryTextColor() {
        return getColor(dark ? R.color.theme_text_secondary_night : R.color.theme_text_secondary_day);
    }

    public int getBackgroundColor() {
        return getColor(dark ? R.color.theme_background_night : R.color.theme_background_day);
    }

    /** The accent colour (tab indicator, selection), the same in both modes. */
    public int getAccentColor() {
        return getColor(R.color.theme_color);
    }

    /** Same as getAccentColor(). */
    public int getPrimaryColor() {
        return getAccentColor();
    }

    /** A new rounded panel background for dialogs, in this mode's dialog colour. */
    public Drawable getDialogBackground() {
        // A new drawable on each call, so a caller may change it without affecting other dialogs.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        Context context = getContext();
        // The radius is dp times density, e.g. a radius of 12 at density 3 gives 36 pixels.
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        drawable.setCornerRadius(DialogConstants.cornerRadius * density);
        drawable.setColor(dark ? DialogConstants.darkBackground : DialogConstants.lightBackground);
        return drawable;
    }
}
