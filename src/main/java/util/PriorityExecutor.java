/*
 * A single-thread Executor in which each new task, unless its priority is -1, cancels the queued
 * and running tasks whose priority is less than or equal to its own. Plain Runnables are wrapped
 * as priority 1 tasks. Cancellation sets a flag: a queued task is dropped from the queue, while a
 * running task keeps going unless its own code checks isCancelled. Priority -1 tasks never cancel
 * others and are never cancelled.
 */
package util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PriorityExecutor implements Executor {
    private final ThreadPoolExecutor executor;

    public static class PriorityTask implements Runnable {
        /**
         * Static, so this one slot is shared by every PriorityExecutor in the process; it holds
         * the task currently inside run.
         */
        private static final AtomicReference<PriorityTask> current = new AtomicReference<>();
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        final int priority;
        private Runnable task;

        public PriorityTask(int priority) {
            this.priority = priority;
        }

        public PriorityTask(int priority, Runnable runnable) {
            this.priority = priority;
            this.task = runnable;
        }

        static PriorityTask getCurrent() {
            return current.get();
        }

        public void cancel() {
            this.cancelled.set(true);
            // Thread.interrupted only clears the interrupt status of the thread calling cancel; it
            // does not interrupt the thread running the task.
            Thread.interrupted();
        }

        protected void onPostRun() {
        }

        public int getPriority() {
            return this.priority;
        }

        public boolean isCancelled() {
            return this.cancelled.get();
        }

        public final void run() {
            // A task cancelled while queued returns here without running.
            if (!isCancelled()) {
                current.set(this);
                try {
                    if (this.task != null) {
                        this.task.run();
                    }
                    onPostRun();
                } catch (Exception ignored) {
                } catch (Throwable th) {
                    current.set(null);
                    throw th;
                }
                current.set(null);
            }
        }
    }

    public PriorityExecutor() {
        // One core and one maximum thread with an unbounded queue. The queue never fills, so the
        // pool never grows past one thread. That thread ends after a minute without work.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.executor = threadPoolExecutor;
    }

    private void interruptLowerPriority(PriorityTask priorityTask) {
        PriorityTask running = PriorityTask.getCurrent();
        if (running != null) {
            int priority = running.priority;
            if (priority != -1 && priority <= priorityTask.priority) {
                running.cancel();
            }
        }
    }

    // Cancels queued tasks whose priority does not exceed the new task's and re-queues the rest.
    private void preemptQueued(PriorityTask priorityTask) {
        List<Runnable> queued = new ArrayList<>();
        // Every queued item is a PriorityTask, because execute wraps plain Runnables before
        // queueing them, so the cast below holds.
        this.executor.getQueue().drainTo(queued);
        if (!queued.isEmpty()) {
            Iterator<Runnable> it = queued.iterator();
            while (it.hasNext()) {
                PriorityTask next = (PriorityTask) it.next();
                int priority = next.priority;
                // With a new priority of 3 and queued priorities 2, 5 and -1, the 2 is cancelled
                // and dropped while 5 and -1 are queued again in their original order.
                if (priority != -1 && priority <= priorityTask.priority) {
                    next.cancel();
                    it.remove();
                }
            }
            for (Runnable runnable : queued) {
                // Re-queued through the pool directly, so these tasks do not trigger another round
                // of preemption.
                this.executor.execute(runnable);
            }
        }
    }

    public void execute(Runnable runnable) {
        PriorityTask priorityTask;
        if (runnable instanceof PriorityTask) {
            priorityTask = (PriorityTask) runnable;
        } else {
            priorityTask = new PriorityTask(1, runnable);
        }
        // The queue is cleared of lower or equal tasks before the running one is cancelled, and
        // the new task is queued last.
        if (priorityTask.priority != -1) {
            preemptQueued(priorityTask);
            interruptLowerPriority(priorityTask);
        }
        this.executor.execute(priorityTask);
    }
}
