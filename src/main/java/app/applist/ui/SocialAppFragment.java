/*
 * Social tab: shows apps of type 3, the type MainFragment gives the social title.
 */
package app.applist.ui;

import java.util.List;

import app.lock.LockSettingsManager;
import entity.AppInfo2;

public class SocialAppFragment extends AppListFragment {
    @Override
    public List<AppInfo2> getAppList() {
        return LockSettingsManager.getInstance().getAppsByType(3);
    }
}
