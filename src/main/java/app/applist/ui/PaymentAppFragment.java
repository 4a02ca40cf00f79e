/*
 * Payment tab: shows apps of type 5, the type MainFragment gives the payment title.
 */
package app.applist.ui;

import java.util.List;

import app.lock.LockSettingsManager;
import entity.AppInfo2;

public class PaymentAppFragment extends AppListFragment {
    @Override
    public List<AppInfo2> getAppList() {
        return LockSettingsManager.getInstance().getAppsByType(5);
    }
}
