package app.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

/** Drawable helpers. */
public class DrawableUtils {

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** A rounded button background of color; pressed, pressedOverlay is laid over it. */
    public static Drawable createDrawable(int color, int pressedOverlay, int radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new LayerDrawable(new Drawable[]{rounded(color, radius), rounded(pressedOverlay, radius)}));
        drawable.addState(new int[0], rounded(color, radius));
        return drawable;
    }

    private static Drawable rounded(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
