/*
 * Extracts video frames with VideoFrameParser on the background thread of a PriorityExecutor and
 * delivers each frame to a listener on the main thread. Each load queues a LoadTask whose priority
 * the executor uses to cancel pending or running tasks of equal or lower priority. The released
 * flag is checked when a load is queued, before a frame is extracted and again at delivery.
 */
package util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.prisario.gallery.entity.ImageEntity;

import app.video.VideoFrameParser;

public class BitmapLoader {
    private final PriorityExecutor executor = new PriorityExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoFrameParser bitmapProvider = new VideoFrameParser();
    private LoadListener listener;
    private boolean released;

    private void notifyListener(final int priority, final ImageEntity imageEntity, final Bitmap bitmap) {
        // Off the main thread, the call re-posts itself to the main looper, so the released and
        // listener checks happen at delivery time on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!this.released && this.listener != null) {
                this.listener.onBitmapLoaded(priority, imageEntity, bitmap);
            }
        } else {
            this.mainHandler.post(new Runnable() {
                public void run() {
                    notifyListener(priority, imageEntity, bitmap);
                }
            });
        }
    }

    public void load(int priority, ImageEntity imageEntity, final int positionMs) {
        if (!this.released) {
            executor.execute(new LoadTask(priority, imageEntity, positionMs));
        }
    }

    public void setListener(LoadListener loadListener) {
        this.listener = loadListener;
    }

    public interface LoadListener {
        void onBitmapLoaded(int priority, ImageEntity imageEntity, Bitmap bitmap);
    }

    /**
     * Built without a Runnable, so PriorityTask.run skips the task step and does all the work in
     * onPostRun.
     */
    private class LoadTask extends PriorityExecutor.PriorityTask {
        private final ImageEntity entity;
        private final int position;

        public LoadTask(int priority, ImageEntity imageEntity, int position) {
            super(priority);
            this.entity = imageEntity;
            this.position = position;
        }

        @Override
        protected void onPostRun() {
            if (!released) {
                Bitmap frame = bitmapProvider.getFrame(this.entity, this.position);
                notifyListener(getPriority(), this.entity, frame);
            }
        }
    }
}
