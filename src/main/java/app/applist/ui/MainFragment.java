/*
 * Hosts the main screen: a header of shortcuts, a risk banner and a tabbed pager of app lists.
 * tabTypes fixes the tab order, and that same list drives both the tab titles and the child
 * fragments, so tab i and page i match. As a LockSettingsManager listener, it hides the loading
 * view and refreshes pages when data arrives. Page selection and the host's onRefreshClicked and
 * onPendingChanged reach the page through getPageFragment, which finds pager fragments by tag.
 */
package app.applist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.WebBrowserActivity;
import com.prisario.lock.activity.AnonymousAccessActivity;
import com.prisario.lock.activity.RemoveAdsActivity;
import com.prisario.lock.activity.RiskReminderActivity;
import com.prisario.lock.activity.SearchActivity;
import com.prisario.lock.activity.SettingActivity;
import com.prisario.lock.activity.ThemeSettingActivity;
import com.prisario.lock.activity.VaultActivity;
import com.prisario.gallery.view.viewpager.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import locker.app.safe.applocker.R;

import app.lock.AppLockManager;
import app.applock.AppLockPreferences;
import app.applock.DisplayMode;
import app.applock.RiskChecklist;
import app.lock.LockSettingsManager;
import ui.adapters.ThemePagerAdapter;
import event.StyleListEvent;
import widget.TabLayoutUtils;
import util.CollectionUtils;
import ui.BaseFragment;

public class MainFragment extends BaseFragment implements View.OnClickListener, LockSettingsManager.SettingsListener {
    private TabLayout tabLayout;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;
    private TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener;
    private View newFlagView;
    private View riskReminderLayout;
    private TextView riskTitleView;
    private View riskOptimizeView;
    private MyViewPager viewPager;
    private ThemePagerAdapter pagerAdapter;
    private RelativeLayout loadView;
    /**
     * Type code for each tab position, in display order; getTabTitle and the fragment switch both
     * read it.
     */
    public List<Integer> tabTypes = new ArrayList<>();

    /**
     * Finds only pages the pager has already created; for others getPageFragment returns null and
     * nothing happens. Those pages load their data in their own initViews.
     */
    private void refreshPage(int position) {
        if (this.viewPager == null || this.pagerAdapter == null) {
            return;
        }
        Fragment fragment = getPageFragment(position);
        if (fragment instanceof AppListFragment) {
            ((AppListFragment) fragment).refreshList();
        } else if (fragment instanceof AdvancedAppFragment) {
            ((AdvancedAppFragment) fragment).reloadItems();
        }
    }

    private View createTabView(int type) {
        View view = View.inflate(this.activity, R.layout.item_fragment_app_tab_layout, null);
        ((TextView) view.findViewById(R.id.title)).setText(getTabTitle(type));
        return view;
    }

    /**
     * Maps a tab type to its title string. Type 0 and any unknown type get the all title. Type 2
     * depends on DisplayMode: mode 1 gives hot and every other mode gives recommend.
     */
    private int getTabTitle(int type) {
        switch (type) {
            case 1:
                return R.string.system_app;
            case 2:
                return DisplayMode.getMode() != 1 ? R.string.recommend_app : R.string.hot;
            case 3:
                return R.string.social_app;
            case 4:
                return R.string.player;
            case 5:
                return R.string.payment;
            case 6:
                return R.string.advanced;
            case 7:
                return R.string.games;
            default:
                return R.string.all;
        }
    }

    /**
     * Banner state follows RiskChecklist.isAllSet and is recomputed on every resume. The safe
     * background and title are still applied even though the layout is then hidden.
     */
    public void updateRiskBanner() {
        boolean safe = RiskChecklist.isAllSet();
        // The cast assumes the banner's parent is an AppBarLayout, since scroll flags exist only
        // on its layout params.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.riskReminderLayout.getLayoutParams();
        if (safe) {
            // The hidden banner stays out of app-bar scrolling, and the risk banner scrolls away.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        }
        // Setting the params back is what applies the changed scroll flag.
        this.riskReminderLayout.setLayoutParams(params);
        // The banner shows only when some risk check is not set.
        this.riskReminderLayout.setVisibility(safe ? View.GONE : View.VISIBLE);
        this.riskReminderLayout.setBackgroundResource(safe ? R.drawable.bg_risk_reminder_safe : R.drawable.bg_risk_reminder_risk);
        this.riskTitleView.setText(safe ? R.string.all_apps_are_being_protected : R.string.apps_may_lose_protection);
        this.riskOptimizeView.setVisibility(safe ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLockSettingsChanged() {
        if (this.pagerAdapter != null) {
            for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                refreshPage(i);
            }
        }
    }

    @Override
    public void onLockDataChanged() {
        // This is the point where the app data has loaded, so the loading overlay is hidden before
        // the pages refresh.
        if (this.loadView != null) {
            this.loadView.setVisibility(View.GONE);
        }
        if (this.pagerAdapter != null) {
            for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                refreshPage(i);
            }
        }
    }

    @Override
    public void onLockDataSynced() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.findViewById(R.id.main_billing).setOnClickListener(this);
        view.findViewById(R.id.search_iv_id).setOnClickListener(this);
        view.findViewById(R.id.settings_iv_id).setOnClickListener(this);
        view.findViewById(R.id.vault_layout).setOnClickListener(this);
        view.findViewById(R.id.browser_layout).setOnClickListener(this);
        view.findViewById(R.id.intruder_layout).setOnClickListener(this);
        view.findViewById(R.id.theme_layout).setOnClickListener(this);
        this.newFlagView = view.findViewById(R.id.theme_layout_new_flag);
        this.newFlagView.setVisibility(AppLockPreferences.getInstance().isThemeNewTipEnabled() ? View.VISIBLE : View.GONE);
        this.riskReminderLayout = view.findViewById(R.id.risk_reminder_layout);
        this.riskReminderLayout.setOnClickListener(this);
        this.riskTitleView = (TextView) view.findViewById(R.id.risk_reminder_title);
        this.riskOptimizeView = view.findViewById(R.id.risk_reminder_optimize);
        this.loadView = (RelativeLayout) view.findViewById(R.id.load_view_id);
        this.viewPager = (MyViewPager) view.findViewById(R.id.app_info_view_pager);
        // Cleared first so that a recreated view does not add a second set. The order here is the
        // tab order; for example, position 1 holds type 6, the advanced page.
        this.tabTypes.clear();
        this.tabTypes.add(0);
        this.tabTypes.add(6);
        this.tabTypes.add(2);
        this.tabTypes.add(3);
        this.tabTypes.add(1);
        this.tabTypes.add(4);
        this.tabTypes.add(5);
        this.tabTypes.add(7);

        this.tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Tabs are removed before adding for the same reason: recreating the view must not
        // duplicate them.
        this.tabLayout.removeAllTabs();
        for (int i = 0; i < CollectionUtils.size(this.tabTypes); i++) {
            TabLayout.Tab newTab = this.tabLayout.newTab();
            int type = this.tabTypes.get(i);
            newTab.setText(getTabTitle(type));
            // The custom view carries its own title text, set in createTabView.
            newTab.setCustomView(createTabView(type));
            this.tabLayout.addTab(newTab);
        }
        // Two listeners keep pager and tabs in step in both directions. Both are kept in fields so
        // onDestroyView can remove them.
        this.pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        this.tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(this.viewPager);
        this.tabLayout.addOnTabSelectedListener(this.tabSelectedListener);
        List<BaseFragment> fragments = new ArrayList<>();
        // Every type in tabTypes has a case, so the pages match the tabs one for one. A type
        // without a case would be skipped and shift the later pages away from their tabs.
        for (int type : this.tabTypes) {
            BaseFragment fragment = null;
            switch (type) {
                case 0:
                    fragment = new AppListFragment();
                    break;
                case 1:
                    fragment = new SystemAppFragment();
                    break;
                case 2:
                    fragment = new RecommendAppFragment();
                    break;
                case 3:
                    fragment = new SocialAppFragment();
                    break;
                case 4:
                    fragment = new PlayerAppFragment();
                    break;
                case 5:
                    fragment = new PaymentAppFragment();
                    break;
                case 6:
                    fragment = new AdvancedAppFragment();
                    break;
                case 7:
                    fragment = new GamesAppFragment();
                    break;
            }
            if (fragment != null) {
                fragments.add(fragment);
            }
        }
        this.pagerAdapter = new ThemePagerAdapter(getChildFragmentManager(), fragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The manager is told first, then the newly shown page is refreshed so it reflects
                // changes made while it was off screen.
                LockSettingsManager.getInstance().onPageChanged();
                MainFragment.this.refreshPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Registration is undone in onDestroyView, so callbacks stop once the view is gone.
        LockSettingsManager.getInstance().addListener(this);
        // If the apps are already loaded, the loading view is hidden now and only the first page
        // is refreshed. Otherwise onLockDataChanged does both later.
        if (CollectionUtils.size(LockSettingsManager.getInstance().getAllApps()) != 0) {
            this.loadView.setVisibility(View.GONE);
            refreshPage(0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Billing, search and settings call markActionStarted and then open their screen directly,
        // with no lock check.
        if (id == R.id.main_billing) {
            LockSettingsManager.getInstance().markActionStarted();
            RemoveAdsActivity.start(this.activity, false);
        } else if (id == R.id.search_iv_id) {
            LockSettingsManager.getInstance().markActionStarted();
            startActivity(new Intent(this.activity, SearchActivity.class));
        } else if (id == R.id.settings_iv_id) {
            LockSettingsManager.getInstance().markActionStarted();
            startActivity(new Intent(this.activity, SettingActivity.class));
        } else if (id == R.id.vault_layout) {
            // Vault, browser, intruder and theme go through AppLockManager.checkAndRun, and their
            // screen opens only when it runs the runnable.
            AppLockManager.checkAndRun(this.activity, new Runnable() {
                @Override
                public void run() {
                    LockSettingsManager.getInstance().markActionStarted();
                    VaultActivity.start(MainFragment.this.activity);
                }
            });
        } else if (id == R.id.browser_layout) {
            AppLockManager.checkAndRun(this.activity, new Runnable() {
                @Override
                public void run() {
                    LockSettingsManager.getInstance().markActionStarted();
                    MainFragment.this.activity.startActivity(new Intent(MainFragment.this.activity, WebBrowserActivity.class));
                }
            });
        } else if (id == R.id.intruder_layout) {
            AppLockManager.checkAndRun(this.activity, new Runnable() {
                @Override
                public void run() {
                    LockSettingsManager.getInstance().markActionStarted();
                    Intent intent = new Intent(MainFragment.this.activity, AnonymousAccessActivity.class);
                    MainFragment.this.startActivity(intent);
                }
            });
        } else if (id == R.id.theme_layout) {
            AppLockManager.checkAndRun(this.activity, new Runnable() {
                @Override
                public void run() {
                    // The new-tip flag is cleared in preferences and hidden before the theme
                    // screen opens; this branch does not call markActionStarted.
                    AppLockPreferences.getInstance().setThemeNewTipEnabled(false);
                    MainFragment.this.newFlagView.setVisibility(View.GONE);
                    ThemeSettingActivity.start(MainFragment.this.activity);
                }
            });
        } else if (id == R.id.risk_reminder_layout) {
            // The risk reminder opens directly, with neither a lock check nor markActionStarted.
            RiskReminderActivity.start(this.activity);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the listeners added in initViews and unregisters from the manager before the
        // view is torn down, so no callback touches destroyed views.
        if (this.pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(this.pageChangeListener);
        }
        if (this.tabSelectedListener != null) {
            this.tabLayout.removeOnTabSelectedListener(this.tabSelectedListener);
        }
        LockSettingsManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(StyleListEvent event) {
        this.newFlagView.setVisibility(AppLockPreferences.getInstance().isThemeNewTipEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the tab layout and recomputes the risk banner each time the screen returns.
        TabLayoutUtils.refresh(this.tabLayout);
        updateRiskBanner();
    }

    /**
     * Looks the page up by the tag the pager adapter builds from the pager's id and the position.
     * Pages not yet added return null, and every caller checks the result with instanceof.
     */
    public Fragment getPageFragment(int position) {
        String tag = this.pagerAdapter.getFragmentTag(this.viewPager.getId(), position);
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Sends the host's refresh to the current page: a list page locks its selected app, and the
     * advanced page applies its pending toggle. Any other page ignores it.
     */
    public void onRefreshClicked() {
        Fragment fragment = getPageFragment(this.viewPager.getCurrentItem());
        if (fragment instanceof AppListFragment) {
            ((AppListFragment) fragment).toggleSelectedApp();
        } else if (fragment instanceof AdvancedAppFragment) {
            ((AdvancedAppFragment) fragment).applyPendingToggle();
        }
    }

    /**
     * Only the advanced page has a pending change; on any other page this does nothing.
     */
    public void onPendingChanged() {
        Fragment fragment = getPageFragment(this.viewPager.getCurrentItem());
        if (fragment instanceof AdvancedAppFragment) {
            ((AdvancedAppFragment) fragment).applyPendingChange();
        }
    }
}
