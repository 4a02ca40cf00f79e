/*
 * Runs theme image downloads. load checks the mapped disk file, claims the image name in a shared
 * set so that only one download per name runs, and hands the work to the builder's executor.
 * download fetches the resolved URL into a temporary file, checks that it decodes as an image and
 * only then moves it to the final name. Start, progress and the result code (0 done or cached, 1
 * failed, 2 on HTTP 426) are all posted through DelayExecutor to the builder's DownloadListener.
 * init must run before clear does anything.
 */
package cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import download.DownloadListener;
import imageloader.ImageLoadBuilder;
import imageloader.PathMapper;
import util.DelayExecutor;
import util.Logger;
import util.StreamUtils;

/**
 * Downloads theme images from the server into the local resource folder, telling a
 * DownloadListener how it goes, and frees the in-memory image cache when asked.
 */
public class ImageCacheManager {

    /**
     * Names of downloads in progress; synchronized because load adds on the caller's thread while
     * the worker thread removes.
     */
    private static final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());
    private static Context context;
    /**
     * DISK by default; NO_CACHE makes load download again even when the file exists.
     */
    private static CacheStrategy strategy = CacheStrategy.DISK;

    public static void init(Context context) {
        // The application context is kept, so the static field never holds a screen.
        ImageCacheManager.context = context.getApplicationContext();
    }

    public static void setCacheStrategy(CacheStrategy cacheStrategy) {
        strategy = cacheStrategy;
    }

    /** Frees Glide's memory cache (main thread), e.g. when a screen of thumbnails closes. */
    public static void clear() {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }

    /** 3 when the file of path is on disk, 1 while a download of name runs, else 0. */
    public static int resolveType(String path, String name, PathMapper mapper) {
        if (new File(mapper.replacePath(path)).exists()) {
            return 3;
        }
        return loading.contains(name) ? 1 : 0;
    }

    /** Downloads builder.path to its mapped file on builder.executor; one download per name. */
    public static void load(final ImageLoadBuilder builder) {
        final File file = new File(builder.pathMapper.replacePath(builder.path));
        if (builder.cacheEnabled && strategy != CacheStrategy.NO_CACHE && file.exists()) {
            result(builder, 0);
            return;
        }
        // A second request for a name that is already downloading returns here with no callback at
        // all.
        if (!loading.add(builder.name)) {
            return;
        }
        builder.executor.execute(new Runnable() {
            @Override
            public void run() {
                int result = download(builder, file);
                // The name is freed before the result is posted, so a listener that calls load
                // again for the same name is not turned away.
                loading.remove(builder.name);
                result(builder, result);
            }
        });
    }

    private static int download(final ImageLoadBuilder builder, File file) {
        final DownloadListener callback = builder.callback;
        String url = builder.pathResolver.resolvePath(builder.path);
        if (!url.contains("://")) {
            // A relative path is joined to the base URL, e.g. "img/a.png" becomes baseUrl +
            // "/img/a.png".
            url = builder.baseUrl + "/" + url;
        }
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            DelayExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onDownloadStart(builder.path);
                }
            });
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // HTTP 426 gets its own result code, 2, separate from other failures.
            if (code == 426) {
                return 2;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return 1;
            }
            // This is -1 when the server sends no length, which turns off progress reporting
            // below.
            final long total = connection.getContentLength();
            file.getParentFile().mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long done = 0;
            long percent = -1;
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                done += read;
                // Progress is posted only when the whole percent changes, so at most 101 posts go
                // out however large the file is; with an unknown total none go out.
                if (total > 0 && done * 100 / total != percent) {
                    percent = done * 100 / total;
                    final long current = done;
                    DelayExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadProgress(builder.path, current, total);
                        }
                    });
                }
            }
            // Closed before the check, so every byte is on disk when the file is decoded.
            out.close();
            // A failed image check and a failed rename both give 1.
            return isImage(tmp, builder.size) && tmp.renameTo(file) ? 0 : 1;
        } catch (Exception e) {
            Logger.error("ImageCacheManager", e);
            return 1;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
            tmp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Whether the file decodes as an image, decoded at no more than size pixels a side. */
    private static boolean isImage(File file, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Bounds are read first, so a non-image is rejected without decoding any pixels.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        options.inJustDecodeBounds = false;
        // E.g. a 4000x3000 file with size 500 is sampled by 8; a size of 0 counts as 1, which
        // samples by 4000.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / Math.max(1, size));
        // The full decode catches truncated files whose header still reads fine.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return false;
        }
        // The bitmap was only a check, so its memory is freed at once.
        bitmap.recycle();
        return true;
    }

    private static void result(final ImageLoadBuilder builder, final int result) {
        // The cached result also arrives through DelayExecutor rather than inside the load call.
        DelayExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                builder.callback.onDownloadResult(builder.path, result);
            }
        });
    }
}
