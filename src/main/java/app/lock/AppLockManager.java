/*
 * Static helpers the main screen calls at fixed points of its life. prepare starts the app-list
 * load and defers the next step through DelayExecutor. checkAndRun runs shortcuts directly, and
 * both skip the work once the activity is finishing. Front-app changes go to LockManager, and the
 * end of the start-up dialogs refreshes the risk banner when MainFragment has a view. confirmExit
 * keeps the last back-press time in a static field that all callers share.
 */
package app.lock;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.prisario.lock.activity.MainActivity;

import app.applist.ui.MainFragment;
import locker.app.safe.applocker.R;
import toast.ToastUtils;
import util.DelayExecutor;

/**
 * Entry points of the main screen's flow: preparing the engine on start, running the home
 * shortcuts, the end of the start-up dialogs, front-app changes and leaving the app.
 */
public class AppLockManager {
    private static final long EXIT_INTERVAL = 2000L;
    /**
     * Holds zero or the time of the last unconfirmed back press. It is reset to zero after an
     * exit, so a third quick press starts a new window.
     */
    private static long lastBackTime;

    /** Starts loading the installed apps, then runs next on the main thread if the activity lives. */
    public static void prepare(final Activity activity, final Runnable next) {
        LockSettingsManager.getInstance().load();
        DelayExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    next.run();
                }
            }
        });
    }

    /** Runs a home shortcut unless the activity is already closing. */
    public static void checkAndRun(Activity activity, Runnable action) {
        if (!activity.isFinishing()) {
            action.run();
        }
    }

    /** The start-up dialogs are done: the risk banner shows the grants made meanwhile. */
    public static void onLockFlowFinished(Activity activity) {
        if (activity instanceof MainActivity) {
            Fragment fragment = ((MainActivity) activity).getMainFragment();
            // getView is null when the fragment has no view, so the banner is updated only when it
            // exists.
            if (fragment instanceof MainFragment && fragment.getView() != null) {
                ((MainFragment) fragment).updateRiskBanner();
            }
        }
    }

    /** The app in front changed (package name): the lock engine re-checks it. */
    public static void onTopActivityChanged(String packageName) {
        if (packageName != null) {
            // A trailing slash is added before the name reaches LockManager, for example
            // "pkg.name" becomes "pkg.name/".
            LockManager.getInstance().notifyPackageChanged(packageName + "/");
        }
    }

    /** Back on the home screen: the first press asks for a second within two seconds, which exits. */
    public static void confirmExit(Activity activity, Runnable exit) {
        long now = System.currentTimeMillis();
        // Presses at 10000 and 11500 ms are 1500 apart, under 2000, so the second press exits. At
        // 10000 and 12500 the second press only shows the toast and restarts the window.
        if (now - lastBackTime < EXIT_INTERVAL) {
            lastBackTime = 0;
            exit.run();
        } else {
            lastBackTime = now;
            ToastUtils.show(activity, R.string.press_back_again_to_exit);
        }
    }
}
