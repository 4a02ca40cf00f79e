/*
 * Player tab: shows apps of type 4, the type MainFragment gives the player title.
 */
package app.applist.ui;

import java.util.List;

import app.lock.LockSettingsManager;
import entity.AppInfo2;

public class PlayerAppFragment extends AppListFragment {
    @Override
    public List<AppInfo2> getAppList() {
        return LockSettingsManager.getInstance().getAppsByType(4);
    }
}
