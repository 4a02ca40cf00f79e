/*
 * Static helpers built around two lookups. A launcher alias name is mapped to its position in
 * ALIASES, from which its icon, label and premium flag follow, and installed packages are queried
 * for their labels and icons. The rest are independent utilities: bitmaps, settings intents, file
 * sizes, exporting photos on the thread pool, the unlock animation, time text and this app's
 * tasks. None of them keeps any state beyond the preferences they read.
 */
package app.applock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import data.ImageManager;
import data.MediaRepository;
import entity.AppInfo2;
import entity.StyleSettings;
import locale.LocaleHelper;
import locker.app.safe.applocker.R;
import model.FileItem;
import thread.ThreadPool;
import toast.ToastUtils;
import util.ActivityStack;
import util.StreamUtils;

/**
 * Helpers of the lock screens around the apps installed on the device.
 */
public class AppLockHelper {
    /** The launcher alias the app starts with (HideAppLockActivity switches among the aliases). */
    public static final String DEFAULT_ALIAS = "com.prisario.lock.activity.AppDefaultActivity";
    /** The disguise aliases, four per disguise; the first of each four is free, the rest need premium. */
    private static final String[] ALIASES = {"CalculatorAaa", "CalculatorBbb", "CalculatorCcc", "CalculatorDdd",
            "WeatherAaa", "WeatherBbb", "WeatherCcc", "WeatherDdd", "CompassAaa", "CompassBbb", "CompassCcc", "CompassDdd",
            "BrowserNew", "BrowserQQ", "BrowserSide", "BrowserTab", "MediaPlayer", "MusicMenu", "MusicPlayer", "MusicSum",
            "CameraPro", "CameraNative", "CameraSelfie", "CameraOpen"};
    /**
     * One label per disguise, found by alias index / 4; its order must match the groups of four in
     * ALIASES.
     */
    private static final int[] ALIAS_NAMES = {R.string.hide_calculator, R.string.hide_weather, R.string.hide_compass,
            R.string.hide_browser, R.string.hide_music, R.string.hide_camera};

    /**
     * Compares against the full component name, built from a fixed prefix, the alias and an
     * Activity suffix; anything else, DEFAULT_ALIAS included, gives -1.
     */
    private static int aliasIndex(String componentName) {
        for (int i = 0; i < ALIASES.length; i++) {
            if (("com.prisario.lock.activity." + ALIASES[i] + "Activity").equals(componentName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One icon per alias, in the same order as ALIASES, since it is indexed by the same alias
     * index.
     */
    private static final int[] ALIAS_ICONS = {R.drawable.ic_alias_1, R.drawable.ic_alias_2, R.drawable.ic_alias_3,
            R.drawable.ic_alias_4, R.drawable.ic_alias_5, R.drawable.ic_alias_6, R.drawable.ic_alias_7, R.drawable.ic_alias_8,
            R.drawable.ic_alias_9, R.drawable.ic_alias_10, R.drawable.ic_alias_11, R.drawable.ic_alias_12,
            R.drawable.ic_alias_13, R.drawable.ic_alias_14, R.drawable.ic_alias_15, R.drawable.ic_alias_16,
            R.drawable.ic_alias_17, R.drawable.ic_alias_18, R.drawable.ic_alias_19, R.drawable.ic_alias_20,
            R.drawable.ic_alias_21, R.drawable.ic_alias_22, R.drawable.ic_alias_23, R.drawable.ic_alias_24};

    /** The icon of a launcher alias (the app's own icon for the default alias). */
    public static int getIconRes(String componentName) {
        int index = aliasIndex(componentName);
        return index < 0 ? R.drawable.v4_ic_app_logo : ALIAS_ICONS[index];
    }

    /** The icon of the launcher alias in use. */
    public static int getIconRes() {
        // Reads the alias stored under save_app_icon_string; with none stored it falls back to
        // DEFAULT_ALIAS, and so to the app's own icon.
        return getIconRes(AppLockPreferences.getInstance().getString("save_app_icon_string", DEFAULT_ALIAS));
    }

    /** The label of a launcher alias. */
    public static int getAppNameRes(String componentName) {
        int index = aliasIndex(componentName);
        // Example: WeatherCcc is index 6, and 6 / 4 = 1 picks hide_weather.
        return index < 0 ? R.string.app_locker_name : ALIAS_NAMES[index / 4];
    }

    /** The alias needs premium. */
    public static boolean isVip(String componentName) {
        // Example: WeatherCcc gives 6 % 4 = 2, so it is premium, and WeatherAaa gives 4 % 4 = 0,
        // so it is free. An unknown name gives -1, and -1 % 4 is -1 in Java, so it is not premium.
        return aliasIndex(componentName) % 4 > 0;
    }

    public static int getNotificationIcon() {
        return R.drawable.lock_ic_locked;
    }

    /** Stands in for an app icon that cannot be had. */
    public static int getDefaultIconRes() {
        return android.R.drawable.sym_def_app_icon;
    }

    /** App icons in dialogs: rounded corners. */
    public static RequestOptions getIconOptions() {
        // The 24 is the corner radius in pixels.
        return new RequestOptions().transform(new RoundedCorners(24)).error(getDefaultIconRes());
    }

    /** The key the app lists are sorted and indexed by. */
    public static String getSortKey(String name) {
        // Null becomes the empty string, so sorting never meets null.
        return name == null ? "" : name.trim();
    }

    /** An installed app's name and icon, or null when it is not installed. */
    public static AppInfo2 getAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // The label and the icon come from the same ApplicationInfo; a missing package
            // surfaces as NameNotFoundException.
            return new AppInfo2(pm.getApplicationLabel(info).toString(), packageName, pm.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // A drawable without an intrinsic size, such as a plain colour, reports -1, and
        // createBitmap rejects sizes below 1, so each side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality argument.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A copy of bitmap under a black veil of the given alpha (0-255). */
    public static Bitmap darkenBitmap(Bitmap bitmap, int alpha) {
        // The copy must be mutable for the Canvas to draw on it; the caller's bitmap is left as it
        // was.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The alpha is clamped: 300 gives a fully black veil and -5 draws nothing. The colour is
        // blended over the picture, not painted in its place.
        new Canvas(result).drawColor(Color.argb(Math.max(0, Math.min(255, alpha)), 0, 0, 0));
        return result;
    }

    /** Opens the usage access settings (request 100) unless access is granted; true when opened. */
    public static boolean requestUsageAccess(Activity activity) {
        // Access is already granted: nothing opens, and false tells the caller not to wait for a
        // result.
        if (VipManager.hasUsageStatsPermission()) {
            return false;
        }
        // The package URI aims at this app's entry, and the plain settings screen is the fallback
        // where that form is not handled; either way the result comes back as request 100.
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 100);
        }
        return true;
    }

    /** Some installed activity answers intent (Intent.resolveActivity would pass any explicit one unchecked). */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // With flags 0, any matching activity counts, not only those in the default category.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** The size of a file, or of all files under a folder. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a folder it cannot list, which then counts as zero.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The recursion sums nested folders; a null or missing file adds 0.
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** Copies the photos into the public Pictures folder and the gallery, off the main thread. */
    public static void download(final List<FileItem> items) {
        // The copying runs on the pool, so the caller returns at once; the items list is read from
        // that pool thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File dir = ImageManager.getInstance().getExportDir();
                for (FileItem item : items) {
                    // The export folder is created when needed; if it cannot be, every item is
                    // skipped.
                    if (item == null || (!dir.isDirectory() && !dir.mkdirs())) {
                        continue;
                    }
                    // The copy keeps the source's file name, inside the export folder.
                    File target = new File(dir, new File(item.getPath()).getName());
                    try (InputStream in = new FileInputStream(item.getPath()); OutputStream out = new FileOutputStream(target)) {
                        StreamUtils.copy(in, out);
                        // Reached only after the whole stream was copied, so an item whose copy
                        // failed is not inserted into MediaRepository.
                        MediaRepository.getInstance().insert(MediaRepository.fromFile(target));
                    } catch (Exception e) {
                        continue;
                    }
                }
                // Shown once after the loop, with the context from ActivityStack, since no
                // activity is passed in.
                ToastUtils.show(ActivityStack.getInstance().getContext(), R.string.saved_successfully);
            }
        });
    }

    /** Takes a stored wallpaper's opacity and blur into target, when there is a record. */
    public static void loadFromRecord(StyleSettings target, StyleSettings record) {
        // Without a record, target is left unchanged.
        if (record != null) {
            target.setOpacity(record.getOpacity());
            target.setBlur(record.getBlur());
        }
    }

    /**
     * Plays the unlock animation on view when it is turned on (fade, slide or a random swipe),
     * then calls listener; without the animation listener hears at once, with a null animator.
     */
    public static void playExitAnimation(View view, ViewSwipeAnimator.AnimationEndListener listener) {
        AppLockPreferences prefs = AppLockPreferences.getInstance();
        // With the animation turned off, or with no view, the listener is called at once with
        // null, so it must accept a null animator; the listener itself must not be null.
        if (view == null || !prefs.getBoolean(AppLockPreferences.KEY_UNLOCK_ANIMATION_STYLE_ENABLE, false)) {
            listener.onAnimationEnd(null);
            return;
        }
        ViewSwipeAnimator.SwipeDirection[] styles = {ViewSwipeAnimator.SwipeDirection.FadeOut,
                ViewSwipeAnimator.SwipeDirection.SwipeTop, ViewSwipeAnimator.SwipeDirection.Random};
        int index = prefs.getInt(AppLockPreferences.KEY_UNLOCK_ANIMATION_STYLE_INDEX, 0);
        // The stored index is clamped to 0 through 2: a stored 5 plays the random swipe, and -1
        // plays the fade.
        ViewSwipeAnimator animator = new ViewSwipeAnimator(view, styles[Math.max(0, Math.min(styles.length - 1, index))]);
        animator.setListener(listener);
        animator.start();
    }

    /** The launcher icon of an installed app, or the system's default icon when it is gone. */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package falls back to the system's default activity icon rather than null.
            return pm.getDefaultActivityIcon();
        }
    }

    /** "HH:mm" for a time of today, else "MMM d HH:mm", in the app's language. */
    public static String formatTime(long time) {
        // DateUtils.isToday compares against today in the device's time zone.
        String pattern = DateUtils.isToday(time) ? "HH:mm" : "MMM d HH:mm";
        return new SimpleDateFormat(pattern, LocaleHelper.getLocale()).format(new Date(time));
    }

    /** Simple class names of the activities on top of this app's tasks. */
    public static List<String> getRunningActivityNames(Activity activity) {
        List<String> names = new ArrayList<>();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager, the result is an empty list rather than null.
        if (am == null) {
            return names;
        }
        // getAppTasks lists only this app's own tasks.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ComponentName top = task.getTaskInfo().topActivity;
            if (top != null) {
                String className = top.getClassName();
                // Keeps the text after the last dot, so a.b.MainActivity gives MainActivity; a
                // name without a dot is kept whole, because lastIndexOf gives -1 and the substring
                // then starts at 0.
                names.add(className.substring(className.lastIndexOf('.') + 1));
            }
        }
        return names;
    }
}
