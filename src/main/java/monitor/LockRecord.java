/*
 * Each record owns at most one pending task on DelayExecutor: restart replaces it, and when it
 * fires LockManager requires the password for the package again.
 */
package monitor;

import app.lock.LockManager;
import util.DelayExecutor;

/**
 * Relock timer of one package key: once the delay (in seconds) has passed since the last
 * (re)start, the key needs the password again.
 */
public class LockRecord implements Runnable {
    private final String packageName;
    /**
     * 0 until setDelay runs, which makes a restart fire on the executor's next turn.
     */
    private long delaySeconds;

    public LockRecord(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /** Starts the countdown again from now with the current delay. */
    public void restart() {
        // Removing first keeps at most one pending run of this record, so repeated restarts move
        // the deadline instead of stacking runs.
        cancel();
        // Seconds become milliseconds in long arithmetic: a delay of 5 schedules the run 5000 ms
        // ahead.
        DelayExecutor.getInstance().postDelayed(this, delaySeconds * 1000L);
    }

    public void setDelay(long delaySeconds) {
        this.delaySeconds = delaySeconds;
        // A new delay takes effect at once, counted from now.
        restart();
    }

    public void cancel() {
        DelayExecutor.getInstance().removeCallbacks(this);
    }

    @Override
    public void run() {
        LockManager.getInstance().requireLockAgain(packageName);
    }
}
