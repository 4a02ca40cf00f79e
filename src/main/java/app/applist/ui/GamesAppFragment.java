/*
 * Games tab: shows apps of type 7, the type MainFragment gives the games title.
 */
package app.applist.ui;

import java.util.List;

import app.lock.LockSettingsManager;
import entity.AppInfo2;

public class GamesAppFragment extends AppListFragment {
    @Override
    public List<AppInfo2> getAppList() {
        // The value 7 must match the games entry in MainFragment's tabTypes and getTabTitle.
        return LockSettingsManager.getInstance().getAppsByType(7);
    }
}
