package app.applock;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.concurrent.NamedThreadFactory;

public class WallpaperExecutor {


    private static volatile ThreadPoolExecutor executor;

    /**
     * 关闭线程池
     *
     * @param execute 线程池对象
     */
    public static void shutdownExecutor(Executor execute) {
        // Shuts down only if the given executor is still the current one. A stale reference is
        // ignored, and the next getExecutor call builds a fresh pool.
        synchronized (WallpaperExecutor.class) {
            if (executor == execute) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    /**
     * 获取本地线程池
     *
     * @return 本地的线程池
     */
    public static Executor getExecutor() {
        // Double-checked creation, relying on the volatile field, read once into a local so a
        // shutdown between the check and the return cannot make it null. Example: with A running
        // and B queued, submitting C discards B and queues C.
        ThreadPoolExecutor current = executor;
        if (current == null) {
            synchronized (WallpaperExecutor.class) {
                if (executor == null) {
                    // One worker thread and a queue of one, so at most one task runs and one
                    // waits. When full, the oldest waiting task is dropped.
                    executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES,
                            new LinkedBlockingQueue<Runnable>(1), new NamedThreadFactory("pro-wallpaper"),
                            new ThreadPoolExecutor.DiscardOldestPolicy());
                }
                current = executor;
            }
        }
        return current;
    }


}
