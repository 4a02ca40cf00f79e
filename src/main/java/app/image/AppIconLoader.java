/*
 * Finds the drawable for an app and puts it on an ImageView, either directly or through a Glide
 * request with options from the caller. Both paths share icon(). It prefers the drawable the
 * AppInfo2 already carries and falls back to AppLockHelper's lookup by package name only when that
 * drawable is null.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.applock.AppLockHelper;
import entity.AppInfo2;

/** Shows an app's icon: the one the AppInfo2 carries, else the installed app's launcher icon. */
public class AppIconLoader {

    public static void loadIcon(ImageView view, AppInfo2 info) {
        view.setImageDrawable(icon(view, info));
    }

    /** Through Glide, with the given options (e.g. a rounded crop). */
    public static void loadIcon(ImageView view, AppInfo2 info, RequestOptions options) {
        Glide.with(view).load(icon(view, info)).apply(options).into(view);
    }

    private static Drawable icon(ImageView view, AppInfo2 info) {
        Drawable icon = info.getIcon();
        return icon != null ? icon : AppLockHelper.getAppIcon(view.getContext(), info.getPackageName());
    }
}
