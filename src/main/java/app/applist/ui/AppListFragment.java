/*
 * Shows a vertical list of apps from LockSettingsManager in AppInfoAdapter, with an empty-state
 * view, and serves as the base for the category tabs, which override only getAppList. refreshList
 * pushes the current list into the adapter and shows the empty view when there are no rows;
 * MainFragment calls it when lock data arrives or a page is selected.
 */
package app.applist.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import locker.app.safe.applocker.R;

import app.applock.VipManager;
import app.lock.LockManager;
import app.lock.LockSettingsManager;
import ui.adapters.AppInfoAdapter;
import entity.AppInfo2;
import ui.BaseFragment;
import util.CollectionUtils;

public class AppListFragment extends BaseFragment {
    protected AppInfoAdapter adapter;
    protected View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_child;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView appInfoRv = (RecyclerView) view.findViewById(R.id.app_info_rv);
        appInfoRv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        this.adapter = new AppInfoAdapter(activity, inflater);
        appInfoRv.setAdapter(this.adapter);
        this.emptyView = view.findViewById(R.id.app_info_empty);

        // Fills the list at once only if the manager already has apps. Otherwise the list stays
        // empty until MainFragment's data callback calls refreshList.
        if (CollectionUtils.size(LockSettingsManager.getInstance().getAllApps()) != 0) {
            refreshList();
        }

    }

    /**
     * Subclasses override this to pick their category; the base returns every app.
     */
    public List<AppInfo2> getAppList() {
        return LockSettingsManager.getInstance().getAllApps();
    }

    /**
     * For VIP users, locks the app currently selected in the adapter and redraws only that row.
     * Non-VIP users, or no selection, leave it unchanged.
     */
    public void toggleSelectedApp() {
        if (VipManager.isVip()) {
            AppInfo2 appInfo = this.adapter.getSelected();
            if (appInfo != null) {
                LockManager.getInstance().lockApp(appInfo);
                this.adapter.notifyItemChanged(this.adapter.getSelectedPosition());
            }
        }
    }

    public void refreshList() {
        // Before initViews the adapter is null and this returns. emptyView is set in the same
        // initViews, so it is present whenever the adapter is.
        if (this.adapter != null) {
            this.adapter.setApps(getAppList());
            this.emptyView.setVisibility(this.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
