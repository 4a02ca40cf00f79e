/*
 * Holds keyed Runnable tasks and runs them first-in first-out when runAll is called. enqueue can
 * first remove every pending task with the same key, which leaves only the newest task for that
 * key. The list is a plain LinkedList with no synchronization.
 */
package app.taskqueue;

import java.util.LinkedList;
import java.util.List;

import util.CollectionUtils;

public class TaskQueue {
    private final List<Task> tasks = new LinkedList<>();

    public void cancelByKey(String key) {
        CollectionUtils.removeIf(tasks, new CollectionUtils.Filter<Task>() {
            @Override
            public boolean accept(Task task) {
                // key.equals is called on the given key, so a null key throws NullPointerException
                // as soon as one task is queued.
                return key.equals(task.getKey());
            }
        });
    }

    public void enqueue(Task task, boolean cancelWithSameKey) {
        if (cancelWithSameKey) {
            cancelByKey(task.getKey());
        }
        tasks.add(task);
    }

    public void clear() {
        tasks.clear();
    }

    public void runAll() {
        while (!tasks.isEmpty()) {
            // Each task is removed before it runs, so tasks that enqueue new tasks have those run
            // in the same loop. The loop stops only when the list is empty.
            tasks.remove(0).run();
        }
    }

    /**
     * The key is used only for matching, and several tasks may share one key.
     */
    public static abstract class Task implements Runnable {

        private final String key;

        public Task(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

    }

}
