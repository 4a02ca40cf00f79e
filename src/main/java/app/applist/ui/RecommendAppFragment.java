/*
 * Recommended tab: shows apps of type 2, whose title depends on the display mode.
 */
package app.applist.ui;

import java.util.List;

import app.lock.LockSettingsManager;
import entity.AppInfo2;

public class RecommendAppFragment extends AppListFragment {
    @Override
    public List<AppInfo2> getAppList() {
        return LockSettingsManager.getInstance().getAppsByType(2);
    }
}
