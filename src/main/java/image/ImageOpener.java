/*
 * Loads an image path with Glide, either into a view or only into Glide's caches.
 */
package image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import util.DelayExecutor;

/** Opens an image file for display: into a view, or ahead of time into the image caches. */
public class ImageOpener {

    /**
     * Any thread. With a target the image is shown in it; without one it is only loaded into the
     * caches (e.g. the newest vault photo, so the vault cover appears at once).
     */
    public static void openImage(Context context, final String path, final ImageView target) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (target == null) {
            // submit() starts the load with no target; the application context keeps the load from
            // being tied to an activity's life.
            Glide.with(context.getApplicationContext()).load(path).submit();
            return;
        }
        // Glide's into() must be called on the main thread, so the load is posted instead of run
        // on the caller's thread.
        DelayExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Glide.with(target).load(path).into(target);
            }
        });
    }
}
