/*
 * Builds the browser's home area inside main_home_parent and controls which of its pages shows
 * over the web view. HomeController inflates the layout and sets the shortcut grid's column count;
 * its inner TabController keeps the named pages in a map, shows one at a time, and fills the
 * shortcut grid and the tab list. Actions go to the TabManager singleton: loading URLs, switching
 * and closing tabs, and menu clicks. The parent view is hidden only when no page and no
 * full-screen custom view is showing, so the web content underneath becomes visible.
 */
package browser;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.WebViewController;
import com.prisario.browser.activity.WebBrowserActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import data.DataManager;
import helper.ThemeUtils;
import locker.app.safe.applocker.R;
import theme.ThemeSettings;
import toast.ToastUtils;

/**
 * The private browser's home area, over the web pages in main_home_parent: named pages (the start
 * page with DataManager's shortcuts, the list of open tabs, and pages added later) and the place
 * of a page's full-screen view. The area is hidden while a web page is shown.
 */
public class HomeController implements WebViewController.HomeHandler {

    public static final String PAGE_HOME = "home";
    public static final String PAGE_TABS = "tabs";

    private final WebBrowserActivity activity;
    private final ViewGroup parent;
    private final View root;
    private final GridView shortcutGrid;
    private final TabController tabController;

    public HomeController(WebBrowserActivity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
        // The layout is inflated without attaching, then added, so the parent's layout params
        // apply to it.
        root = LayoutInflater.from(activity).inflate(R.layout.b4_home, parent, false);
        parent.addView(root);
        shortcutGrid = root.findViewById(R.id.b4_shortcuts);
        // TabController reads root in its field initialisers, so it must be built after root is
        // inflated and the grid is found.
        tabController = new TabController();
        // Sets the column count from the current orientation at creation, not only on later
        // configuration changes.
        onConfigurationChanged(activity.getResources().getConfiguration());
        tabController.loadData();
    }

    public TabController getTabController() {
        return tabController;
    }

    /** The start page while the current tab has no page; nothing of the home area otherwise. */
    @Override
    public void showHome(boolean show) {
        // show false passes null, which hides the parent unless a full-screen custom view is
        // showing.
        tabController.showPage(show ? PAGE_HOME : null, false);
    }

    /** Four shortcut columns upright, six sideways. */
    public void onConfigurationChanged(Configuration newConfig) {
        // With 10 shortcuts this gives 3 rows of 4 in portrait and 2 rows of 6 in landscape.
        shortcutGrid.setNumColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 4);
    }

    public void applyTheme() {
        root.setBackgroundColor(ThemeUtils.getBackgroundColor(false));
        ThemeSettings.getInstance().applyTheme(root);
        tabController.refreshData();
    }

    /** The pages of the home area and the list of open tabs. */
    public class TabController {

        /**
         * Keeps insertion order so that pages are walked in the order they were added; each name
         * maps to one view.
         */
        private final Map<String, View> pages = new LinkedHashMap<>();
        private final ViewGroup pageContainer = root.findViewById(R.id.b4_pages);
        private final ViewGroup customViewContainer = root.findViewById(R.id.b4_custom_view);
        private final TextView tabCountView = root.findViewById(R.id.b4_tabs_count);
        private final TextView modeView = root.findViewById(R.id.b4_tabs_mode);
        private final ArrayAdapter<String> shortcutAdapter =
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        private final TabAdapter tabAdapter = new TabAdapter();
        /**
         * Each entry holds a label at index 0 and an address at index 1; its position matches the
         * adapter row because loadData fills both lists in the same order.
         */
        private List<String[]> shortcuts = new ArrayList<>();
        private String currentPage = PAGE_HOME;

        TabController() {
            pages.put(PAGE_HOME, root.findViewById(R.id.b4_page_home));
            pages.put(PAGE_TABS, root.findViewById(R.id.b4_page_tabs));
            shortcutGrid.setAdapter(shortcutAdapter);
            shortcutGrid.setEmptyView(root.findViewById(R.id.b4_shortcuts_empty));
            // The position indexes the shortcuts list, which is valid only while the adapter and
            // the list are in step.
            shortcutGrid.setOnItemClickListener((p, v, position, id) ->
                    TabManager.getInstance().loadUrl(shortcuts.get(position)[1], false));
            shortcutGrid.setOnItemLongClickListener((p, v, position, id) -> {
                DataManager.getInstance().remove(shortcuts.get(position)[1]);
                ToastUtils.show(activity, R.string.b4_shortcut_removed);
                return true;
            });
            ListView tabList = root.findViewById(R.id.b4_tabs_list);
            tabList.setAdapter(tabAdapter);
            tabList.setOnItemClickListener((p, v, position, id) ->
                    TabManager.getInstance().switchTo(tabAdapter.tabs.get(position)));
            // The menu handler is fetched on each click, so a handler replaced in TabManager later
            // still gets these clicks.
            View.OnClickListener handler = v -> TabManager.getInstance().getMenuHandler().onClick(v);
            modeView.setOnClickListener(handler);
            root.findViewById(R.id.b4_tabs_new).setOnClickListener(handler);
            root.findViewById(R.id.b4_tabs_close_all).setOnClickListener(handler);
        }

        /** Reads the shortcuts from DataManager. */
        public void loadData() {
            shortcuts = DataManager.getInstance().getShortcuts();
            // The adapter is cleared before refilling so that reloading does not duplicate rows.
            shortcutAdapter.clear();
            for (String[] shortcut : shortcuts) {
                shortcutAdapter.add(shortcut[0]);
            }
        }

        /** Shows the shortcuts and tabs as they are now. */
        public void refreshData() {
            // Replaces the whole list with TabManager's current visible tabs before notifying, so
            // removed tabs disappear.
            tabAdapter.tabs = TabManager.getInstance().getVisibleTabs();
            tabAdapter.notifyDataSetChanged();
            shortcutAdapter.notifyDataSetChanged();
            // The button names the other mode: in secret mode it offers normal tabs, and outside
            // it offers secret tabs.
            modeView.setText(TabManager.getInstance().isSecretMode() ? R.string.b4_normal_tabs : R.string.b4_secret_tabs);
        }

        /** Adds a page, hidden; its tag is its name for showPage(). */
        public void addPage(View page) {
            page.setVisibility(View.GONE);
            pageContainer.addView(page);
            // The tag is turned into a string, so a page without a tag is registered under "null".
            pages.put(String.valueOf(page.getTag()), page);
        }

        /** Shows the named page (fading in when animate); null hides the area for the web page. */
        public void showPage(String name, boolean animate) {
            // null is stored too, so that toggleCustomView can restore the same state later.
            currentPage = name;
            for (Map.Entry<String, View> page : pages.entrySet()) {
                page.getValue().setVisibility(page.getKey().equals(name) ? View.VISIBLE : View.GONE);
            }
            // For example, with name null and a video in the custom view container, the parent
            // stays visible; with name null and no custom view, it is hidden.
            boolean visible = name != null || customViewContainer.getVisibility() == View.VISIBLE;
            parent.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                // Brings the home area above the web views that share the parent's container.
                parent.bringToFront();
            }
            // The tab list is rebuilt whenever it is opened, so it never shows stale tabs.
            if (PAGE_TABS.equals(name)) {
                refreshData();
            }
            // pages.get(null) is null, so hiding the area never animates.
            if (animate && pages.get(name) != null) {
                pages.get(name).startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
            }
        }

        /** The name of the page shown, null while the web page is. */
        public String getCurrentPage() {
            return currentPage;
        }

        /** Shows a page's full-screen view over everything, or takes it away. */
        public void toggleCustomView(boolean show, View view) {
            // Any earlier full-screen view is removed first, so at most one is ever shown.
            customViewContainer.removeAllViews();
            if (show) {
                customViewContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            customViewContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            // Re-running showPage with the same page updates the parent's visibility, which
            // depends on the custom view container.
            showPage(currentPage, false);
        }

        public void closeAllTabs() {
            TabManager.getInstance().closeAllTabs();
        }

        /** Shows the number of tabs of the mode in use, and the list again. */
        public void setTabCount(int count) {
            // The count is formatted into a string resource, then the list is refreshed so that it
            // matches the count.
            tabCountView.setText(activity.getString(R.string.b4_tab_count, count));
            refreshData();
        }

        /** Stops a page fading in. */
        public void onPause() {
            for (View page : pages.values()) {
                // Clearing animations stops a page from being left partly faded when the screen
                // pauses.
                page.clearAnimation();
            }
        }

        /** Tab titles may have changed meanwhile. */
        public void onResume() {
            refreshData();
        }
    }

    /** Rows of the open tabs: the title (the address until there is one) and a close button. */
    private class TabAdapter extends BaseAdapter {

        List<WebViewController.Tab> tabs = new ArrayList<>();

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            // A recycled row is reused when one is passed in; otherwise a new row is inflated
            // without being attached.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(R.layout.b4_item_tab, group, false);
            final WebViewController.Tab tab = tabs.get(position);
            CustomWebView view = tab.getWebView();
            // An empty or null title falls back to the URL, and a null URL then falls back to the
            // new-tab string.
            String title = view.getTitle() != null && !view.getTitle().isEmpty() ? view.getTitle() : view.getUrl();
            TextView titleView = row.findViewById(R.id.b4_tab_title);
            titleView.setText(title != null ? title : activity.getString(R.string.b4_new_tab));
            // The tab whose web view is current is drawn in the primary colour, and the others in
            // the text colour.
            titleView.setTextColor(view == TabManager.getInstance().getCurrentWebView()
                    ? ThemeSettings.getInstance().getPrimaryColor() : ThemeSettings.getInstance().getTextColor());
            // The listener is set again on every bind, because a recycled row would otherwise
            // close the tab it showed before.
            row.findViewById(R.id.b4_tab_close).setOnClickListener(v -> TabManager.getInstance().closeTab(tab));
            return row;
        }
    }
}
