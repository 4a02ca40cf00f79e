/*
 * Static helpers that bind images into ImageViews through Glide: icons for stored FileItems,
 * plain, rounded and placeholder images, and wallpapers. Each Glide path first checks
 * isContextDestroyed. URLs that contain the configured server host are wrapped in CachedUrlModel.
 * The request then goes to a signed URL while Glide caches it under the unsigned one.
 */
package app.applock;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.prisario.lock.activity.base.BaseLockActivity;

import java.util.Random;

import app.lock.LockManager;
import config.AppConfig;
import locker.app.safe.applocker.R;
import entity.ColorItem;
import model.FileItem;

public class ImageLoader {

    /**
     * Only a destroyed activity counts as destroyed; other contexts, such as the application
     * context, always return false.
     */
    public static boolean isContextDestroyed(Context context) {
        if (context instanceof BaseLockActivity) {
            return ((BaseLockActivity) context).isDestroyed();
        } else if (context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        }
        return false;
    }

    /**
     * The fixed internal package names get built-in drawables and return before any Glide work.
     * Other items use the saved icon file, with the default icon when the path is empty or the
     * load fails.
     */
    public static void loadAppIcon(Context context, FileItem item, ImageView imageView) {
        if (!TextUtils.isEmpty(item.getPackageName())) {
            if (item.getPackageName().equals(LockManager.getInstance().getPreventUninstallPackage())) {
                imageView.setImageResource(R.drawable.ic_prevent_uninstall);
                return;
            } else if (item.getPackageName().equals("com.prisario.alg.recent")) {
                imageView.setImageResource(R.drawable.ic_recent);
                return;
            } else if (item.getPackageName().equals("com.prisario.alg.sync")) {
                imageView.setImageResource(R.drawable.ic_auto_sync);
                return;
            } else if (item.getPackageName().equals("com.prisario.alg.bluetooth")) {
                imageView.setImageResource(R.drawable.ic_bluetooth);
                return;
            } else if (item.getPackageName().equals("com.prisario.alg.AppInfoPage")) {
                imageView.setImageResource(R.drawable.ic_app_info_page);
                return;
            } else if (item.getPackageName().equals("com.prisario.alg.UsbConnection")) {
                imageView.setImageResource(R.drawable.ic_usb_connection);
                return;
            } else if (item.getPackageName().equals("com.prisario.alg.NewAppAutoLock")) {
                imageView.setImageResource(R.drawable.ic_new_app_auto_lock);
                return;
            }
        }
        if (TextUtils.isEmpty(item.getIconPath())) {
            imageView.setImageResource(AppLockHelper.getDefaultIconRes());
        } else {
            // Glide.with rejects a destroyed activity, so loading stops here instead.
            if (isContextDestroyed(context)) return;
            Glide.with(context).load(item.getIconPath())
                    .error(AppLockHelper.getDefaultIconRes()).into(imageView);
        }
    }

    /**
     * With keepAspectRatio false, the request skips both disk and memory caches, so each call
     * fetches the image again.
     */
    public static void loadImage(Context context, String url,
                                  ImageView imageView, boolean keepAspectRatio) {
        if (isContextDestroyed(context)) return;
        RequestBuilder request = Glide.with(context).load(url);
        if (!keepAspectRatio) {
            request = (RequestBuilder) ((RequestBuilder) request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).skipMemoryCache(true);
        }
        request.into(imageView);
    }

    public static void loadRoundedImage(Context context, String url,
                                         ImageView imageView) {
        if (isContextDestroyed(context)) return;
        // Center-crops first, then rounds the corners with a 10-pixel radius.
        Glide.with(context).load(url).apply(
                new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(10))
        ).into(imageView);
    }

    public static final int[] placeholderImages = {
            R.drawable.image_placeholder_001, R.drawable.image_placeholder_002,
            R.drawable.image_placeholder_003, R.drawable.image_placeholder_004,
            R.drawable.image_placeholder_005, R.drawable.image_placeholder_006,
            R.drawable.image_placeholder_007, R.drawable.image_placeholder_008,
            R.drawable.image_placeholder_009
    };

    public static void loadPlaceholderImage(Context context, String url,
                                             ImageView imageView, boolean dark, String watermark) {
        if (isContextDestroyed(context)) return;
        // url must be non-null; a plain substring match on the host decides whether the request is
        // signed.
        boolean isNetUrl = url.contains(AppConfig.getInstance().getServerConfig().host);
        // A placeholder is chosen at random on every call. Dark mode shows it both while loading
        // and on error, and the other mode only on error.
        int placeholder = placeholderImages[
                new Random().nextInt(placeholderImages.length)];
        RequestManager requestManager = Glide.with(context);
        RequestBuilder request;
        if (dark) {
            // The watermark becomes the cache signature, so one URL with different watermarks is
            // cached separately. An empty watermark shares the fixed "DefaultSignature" key.
            request = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager
                    .load(isNetUrl ? new CachedUrlModel(url) : url)
                    .placeholder(placeholder)).error(placeholder)).centerCrop())
                    .signature(new com.bumptech.glide.signature.ObjectKey(TextUtils.isEmpty(watermark) ? "DefaultSignature" : watermark));
        } else {
            request = (RequestBuilder) ((RequestBuilder) requestManager
                    .load(isNetUrl ? new CachedUrlModel(url) : url)
                    .error(placeholder)).centerCrop();
        }
        ((RequestBuilder) ((RequestBuilder) request.dontAnimate()).format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)).into(imageView);
    }

    /**
     * Uses the view's current drawable as the placeholder, so the previous wallpaper stays visible
     * until the new one arrives. It decodes in full ARGB_8888.
     */
    public static void loadWallpaper(Context context, ColorItem colorItem,
                                      AppCompatImageView imageView, String watermark) {
        if (isContextDestroyed(context)) return;
        String wallpaperUrl = colorItem.getPath();
        boolean isNetUrl = wallpaperUrl.contains(AppConfig.getInstance().getServerConfig().host);
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                .load(isNetUrl ? new CachedUrlModel(wallpaperUrl) : wallpaperUrl)
                .placeholder(imageView.getDrawable()))
                .error(R.drawable.ic_load_wallpaper_failed))
                .centerCrop())
                .signature(new com.bumptech.glide.signature.ObjectKey(
                        TextUtils.isEmpty(watermark) ? "DefaultSignature" : watermark)))
                .dontAnimate())
                .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888))
                .into(imageView);
    }

    // Loads from the resolved url but keeps the original url as the cache key
    public static class CachedUrlModel extends com.bumptech.glide.load.model.GlideUrl {
        /**
         * The unsigned URL, kept only to serve as the cache key.
         */
        private final String url;

        public CachedUrlModel(String url) {
            // The superclass receives the signed url, while the field keeps the unsigned one that
            // getCacheKey() returns. Signing happens only here, when the model is built.
            super(UrlSigner.getInstance().sign(url));
            this.url = url;
        }

        /**
         * Returning the unsigned URL makes Glide treat every signed form of the same address as
         * one cache entry.
         */
        @Override public String getCacheKey() {
            return url;
        }
    }
}
