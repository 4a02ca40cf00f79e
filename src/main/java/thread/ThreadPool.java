/*
 * Lazily created singleton wrapping a fixed-size ThreadPoolExecutor with an unbounded FIFO queue;
 * execute wraps each task so a throw is logged instead of reaching the worker.
 */
package thread;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import util.Logger;

/**
 * The app's one background executor: loads and file operations run here, off the main thread.
 * A few daemon threads take the tasks in order; a task that throws is logged and does not kill
 * its thread.
 */
public class ThreadPool implements Executor {

    private static volatile ThreadPool instance;
    private final ThreadPoolExecutor executor;

    private ThreadPool() {
        // The processor count clamped to 2..4: 1 CPU gives 2 threads, 3 gives 3, 8 gives 4.
        int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Daemon threads do not keep the process alive; names count up from background-1
                // and are never reused, even after idle threads exit.
                Thread thread = new Thread(r, "background-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
        // Core equals max and the queue is unbounded, so the pool never exceeds that many workers
        // and extra tasks wait instead of being rejected.
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        // Idle workers, core ones included, exit after 30 seconds, so an idle app keeps no
        // background threads; new ones start on demand.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPool getInstance() {
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    /** Same as getInstance(). */
    public static ThreadPool get() {
        return getInstance();
    }

    @Override
    public void execute(final Runnable task) {
        if (task == null) {
            // A null task is silently dropped.
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    Logger.logThrowable("ThreadPool", t);
                }
            }
        });
    }
}
