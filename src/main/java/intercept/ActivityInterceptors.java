/*
 * Singleton through which the app sets its start hook, which is passed straight to
 * ActivityScopeAccredit. It also holds one lifecycle callbacks object registered on the
 * Application from ActivityStack.
 */
package intercept;

import android.app.Application;

import com.prisario.file.dialog.ActivityScopeAccredit;

import m7.ScopeAccreditListener;
import util.ActivityStack;

/**
 * Installs app-wide hooks: the page that asks for all-files access before a file operation starts,
 * and one callback run on every screen's lifecycle (kept once per class).
 */
public class ActivityInterceptors {
    private static final ActivityInterceptors INSTANCE = new ActivityInterceptors();
    /**
     * The last hook added; only this one can be replaced.
     */
    private Application.ActivityLifecycleCallbacks resumeHook;

    public static ActivityInterceptors getInstance() {
        return INSTANCE;
    }

    public void addStartHook(ScopeAccreditListener listener) {
        ActivityScopeAccredit.setScopeAccreditListener(listener);
    }

    /** Replaces a hook of the same class added earlier (the main screen may be created again). */
    public void addResumeHook(Application.ActivityLifecycleCallbacks hook) {
        Application application = ActivityStack.getInstance().getApplication();
        // Replacement goes by class: an earlier hook of another class stays registered and is no
        // longer remembered here.
        if (resumeHook != null && resumeHook.getClass() == hook.getClass()) {
            application.unregisterActivityLifecycleCallbacks(resumeHook);
        }
        resumeHook = hook;
        application.registerActivityLifecycleCallbacks(hook);
    }
}
