/*
 * Extracts single frames from video files with one cached MediaMetadataRetriever. The retriever is
 * reused while consecutive requests name the same path and replaced when the path changes. All
 * three methods lock the same object, so calls from different threads run one at a time. Failures
 * are logged and returned as null.
 */
package app.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.prisario.gallery.entity.ImageEntity;

import util.Logger;
import utils.StringUtils;

public class VideoFrameParser {

    private MediaMetadataRetriever retriever;
    private String dataSource;

    private final Object lock = new Object();

    /**
     * Reuse requires both a live retriever and an equal path. Otherwise the old retriever is
     * released and a new one is opened, and if opening fails, release leaves retriever null, so
     * the caller gets null.
     */
    private MediaMetadataRetriever obtainRetriever(ImageEntity imageEntity) {
        synchronized (lock) {
            if (retriever != null && StringUtils.equals(imageEntity.getPath(), dataSource)) {
                return retriever;
            }
            release();
            try {
                dataSource = imageEntity.getPath();
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(dataSource);
            } catch (Exception | OutOfMemoryError e) {
                Logger.logThrowable("VideoFrameParser", e);
                release();
            }
            return retriever;
        }
    }

    public Bitmap getFrame(ImageEntity imageEntity, int milliseconds) {
        synchronized (lock) {
            MediaMetadataRetriever mediaMetadataRetriever = obtainRetriever(imageEntity);
            if (mediaMetadataRetriever != null) {
                try {
                    // Milliseconds are converted to microseconds plus one; for example, 2000 ms
                    // becomes 2,000,001 µs. OPTION_CLOSEST_SYNC returns the nearest sync frame,
                    // which can lie before or after that time.
                    return mediaMetadataRetriever.getFrameAtTime(milliseconds * 1000L + 1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (Exception | OutOfMemoryError e) {
                    Logger.logThrowable("VideoFrameParser", e);
                }
            }
            return null;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // retriever is set to null in the finally block even when release throws, so the next
        // request builds a fresh one. dataSource is kept, which does not matter because reuse also
        // requires a non-null retriever.
        synchronized (lock) {
            try {
                if (retriever != null) {
                    retriever.release();
                }
            } catch (Exception e) {
                Logger.logThrowable("VideoFrameParser", e);
            } finally {
                retriever = null;
            }
        }
    }
}
