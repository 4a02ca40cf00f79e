/*
 * Stands in for the maker's separate file library: the listener through which its all-files-access
 * request page (ActivityScopeAccredit) lets the app supply the page's view and hear the outcome.
 */
package m7;

import android.view.View;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

/**
 * Supplies the content of the all-files-access request page and hears about its progress.
 */
public interface ScopeAccreditListener {

    /**
     * Builds the page's view. The confirm callback opens the system's all-files-access settings,
     * the cancel callback closes the page.
     */
    View createContentView(ActivityScopeAccredit activity, Runnable confirmCallback, Runnable cancelCallback);

    /**
     * Called with true when the page hands over to the system settings page, and with false when
     * the user is back.
     */
    void onStateChanged(ActivityScopeAccredit activity, boolean isPlay);

    /** Called once the user is back from the settings page; the param tells whether access was granted. */
    void onAccreditDone(ActivityScopeAccredit activity, OperationParam operationParam);
}
