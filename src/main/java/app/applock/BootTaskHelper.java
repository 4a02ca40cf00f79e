/*
 * Starts the lock service either at once or through a delayed task filed under a fixed tag that
 * cancelBootTask removes. After boot it resyncs app state and the foreground package, but only
 * while the service is already running.
 */
package app.applock;

import com.prisario.lock.module.service.LockService;

import task.DelayedTaskScheduler;
import app.lock.AppLockManager;
import app.lock.LockManager;
import app.state.AppStateManager;

public class BootTaskHelper {
    public static void cancelBootTask() {
        DelayedTaskScheduler.cancel("BootCompletedTag");
    }
    public static void startLockService() {
        LockService.start();
    }

    public static void scheduleBootTask() {
        DelayedTaskScheduler.schedule("BootCompletedTag", new Runnable() {
            @Override
            public void run() {
                LockService.start();
            }
        }, 5000L);
    }


    public static void onBootCompleted() {
        if (LockService.isRunning()) {
            AppStateManager.refresh();
            AppLockManager.onTopActivityChanged(LockManager.getInstance().getCurrentPackage());
        }
    }
}
