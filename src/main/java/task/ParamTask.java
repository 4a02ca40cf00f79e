/*
 * Subclasses implement execute; run resolves the weak reference once and passes the live target
 * together with the stored parameter.
 */
package task;

import java.lang.ref.WeakReference;

/**
 * A Runnable that hands its target (held weakly, so a posted task does not keep an activity
 * alive) and a parameter to execute; it does nothing once the target is gone.
 */
public abstract class ParamTask<T, P> implements Runnable {

    private final WeakReference<T> target;
    private final P param;

    public ParamTask(T target, P param) {
        this.target = new WeakReference<>(target);
        this.param = param;
    }

    public abstract void execute(T target, P param);

    @Override
    public void run() {
        T t = target.get();
        // A collected target makes run a no-op, so execute never receives null.
        if (t != null) {
            execute(t, param);
        }
    }
}
