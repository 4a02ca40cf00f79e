/*
 * Picks the browser's background colour by secret mode, and builds icons whose tint follows their
 * view's selected state.
 */
package helper;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import theme.ThemeSettings;

/** Colours and icons of the private browser. */
public class ThemeUtils {

    /** The background of the browser's bars and pages in secret mode, day and night alike. */
    public static final int SECRET_BACKGROUND = 0xFF232639;

    /** The page background: the theme's, or the secret-mode colour. */
    public static int getBackgroundColor(boolean secret) {
        return secret ? SECRET_BACKGROUND : ThemeSettings.getInstance().getBackgroundColor();
    }

    /** The icon resId tinted selectedColor while its view is selected and color otherwise. */
    public static Drawable getTintedDrawable(Resources res, int resId, int selectedColor, int color) {
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(res, resId, null).mutate());
        DrawableCompat.setTintList(drawable, new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selectedColor, color}));
        return drawable;
    }
}
