/*
 * System tab: shows the same system-app list that AdvancedAppFragment searches for a settings app.
 */
package app.applist.ui;

import java.util.List;

import app.lock.LockSettingsManager;
import entity.AppInfo2;

public class SystemAppFragment extends AppListFragment {
    @Override
    public List<AppInfo2> getAppList() {
        return LockSettingsManager.getInstance().getSystemApps();
    }
}
