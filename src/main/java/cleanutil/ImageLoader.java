/*
 * Runs image and apk-icon loads on a two-thread pool. Each load first goes through start, which
 * shows the placeholder and records the path as the view's latest request on the calling thread.
 * The worker then decodes, and deliver posts the result back through DelayExecutor, where it is
 * applied only if the view's recorded path still matches. A view reused for another path therefore
 * never shows an older image, even when loads finish out of order.
 */
package cleanutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.DelayExecutor;
import util.Logger;

/**
 * Loads file images into ImageViews off the main thread. The placeholder is shown at once and
 * replaced when the load succeeds; a view that has been given another path meanwhile keeps the
 * newer request's result.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    /**
     * Two worker threads, so at most two decodes run at once and further loads wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * The path each view was last asked to show; read and written on the main thread only.
     */
    private static final Map<ImageView, String> REQUESTS = new WeakHashMap<>();

    /**
     * Shows the icon of the apk file at path, read through PackageManager.getPackageArchiveInfo.
     * An unreadable or missing apk keeps the placeholder.
     */
    public static void loadApkIcon(final ImageView view, final String path, int placeholder) {
        if (!start(view, path, placeholder)) {
            return;
        }
        final Context context = view.getContext().getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Drawable icon = null;
                try {
                    PackageManager pm = context.getPackageManager();
                    // Flags 0 read only the basic package info, which is enough for the
                    // application entry and its icon.
                    PackageInfo info = pm.getPackageArchiveInfo(path, 0);
                    if (info != null && info.applicationInfo != null) {
                        ApplicationInfo app = info.applicationInfo;
                        // The archive is not installed, so its resources are found only when the
                        // source paths point at the file itself.
                        app.sourceDir = path;
                        app.publicSourceDir = path;
                        icon = app.loadIcon(pm);
                    }
                } catch (Throwable t) {
                    Logger.error(TAG, t);
                }
                // A null icon makes deliver post nothing.
                deliver(view, path, icon, null);
            }
        });
    }

    /**
     * Shows the image file at path decoded to the given width (the height follows the aspect
     * ratio). The file is sampled down while decoding, so large photos never load at full size.
     * A width of 0 or less decodes at the file's own size.
     */
    public static void loadImage(final ImageView view, final String path, final int width, int placeholder) {
        if (!start(view, path, placeholder)) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(path, width);
                } catch (Throwable t) {
                    // A decode error, including running out of memory, leaves the placeholder.
                    Logger.error(TAG, t);
                }
                deliver(view, path, null, bitmap);
            }
        });
    }

    /**
     * Decodes path with the largest power-of-two sample size that keeps the width at or above
     * the requested one, then scales to exactly that width. Null when the file is no image.
     */
    static Bitmap decode(String path, int width) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // Bounds alone are read first, so a missing or non-image file costs no pixel decode.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (width > 0) {
            // Doubles while the halved width still reaches the target: an outWidth of 4000 with
            // width 300 goes to 2, 4, then 8 and stops there, since 4000/16 = 250 is under 300.
            while (bounds.outWidth / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Returned as decoded when no width is asked for or the sampled width already matches.
        if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
            return bitmap;
        }
        // Height keeps the aspect ratio, so a 500x375 decode scaled to width 300 gets 225; at
        // least 1, so a very wide image never asks for height 0.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // The sampled bitmap is recycled only when scaling made a new one, so the returned bitmap
        // is never recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Shows the placeholder and records the path as the view's latest request; false when there
     * is nothing to load.
     */
    private static boolean start(ImageView view, String path, int placeholder) {
        if (view == null) {
            return false;
        }
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        // Recorded even for an empty path, so a pending load for the view's earlier path is
        // dropped when it finishes.
        REQUESTS.put(view, path);
        return !TextUtils.isEmpty(path);
    }

    private static void deliver(final ImageView view, final String path, final Drawable drawable, final Bitmap bitmap) {
        if (drawable == null && bitmap == null) {
            // Failed loads post nothing, leaving the placeholder.
            return;
        }
        DelayExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A newer request for this view wins over a late result.
                if (!TextUtils.equals(path, REQUESTS.get(view))) {
                    return;
                }
                if (drawable != null) {
                    view.setImageDrawable(drawable);
                } else {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }
}
