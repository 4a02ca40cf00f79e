/*
 * Restarts the lock service whenever an app screen resumes, provided locking is enabled and the
 * service is not running. Only onActivityResumed does work; the other lifecycle callbacks are
 * empty.
 */
package applock;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.prisario.lock.module.service.LockService;

import app.lock.LockManager;

/**
 * Runs whenever one of the app's screens comes to the front: brings the lock service back if the
 * system stopped it while locking is on (a service may only be started while the app is in front).
 */
public class ActivityResumeHook implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        // Both conditions are needed: with locking off the service is not started, and a running
        // service is not started twice.
        if (LockManager.getInstance().isLockEnabled() && !LockService.isRunning()) {
            LockService.start();
        }
    }

    /**
     * Required by ActivityLifecycleCallbacks; like the other callbacks below, it deliberately does
     * nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
