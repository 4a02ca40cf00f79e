/*
 * An eagerly created singleton fans each removed download out to every registered TaskListener, in
 * the order they were added.
 */
package task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners about downloads the app drops. */
public class TaskManager {

    private static final TaskManager instance = new TaskManager();
    /**
     * Copy-on-write, so a listener added during a removeTask loop is not seen by that loop;
     * nothing stops duplicates, and a listener added twice is called twice.
     */
    private final List<TaskListener> listeners = new CopyOnWriteArrayList<>();

    public static TaskManager getInstance() {
        return instance;
    }

    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    /** Tells the listeners (which delete its file) that the download was removed. */
    public void removeTask(DownloadTask task) {
        for (TaskListener listener : listeners) {
            listener.onTaskRemoved(task);
        }
    }
}
