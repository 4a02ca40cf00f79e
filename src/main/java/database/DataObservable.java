/*
 * Keeps a list of listeners and calls each one in turn when a subclass reports a change.
 */
package database;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Data that tells its listeners when it changed. */
public class DataObservable {

    public interface Listener {
        void onDataChanged();
    }

    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners during notifyChanged, since the
     * loop runs over the list as it stood when it began.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    protected void notifyChanged() {
        for (Listener listener : listeners) {
            listener.onDataChanged();
        }
    }
}
