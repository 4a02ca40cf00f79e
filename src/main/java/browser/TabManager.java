/*
 * Keeps one shared tab model for the browser screen. Each screen hands in its WebViewController
 * through setWebViewController, and almost every call then goes through it, so that must come
 * first; only isSecretMode and getCurrentWebView check for a missing controller. The mode in use
 * lives in SecretMode, and every path that shows a tab (switchTo, and add through it) first writes
 * that tab's mode there, so the visible-tab list, new tabs and loadUrl stay in one mode. Typed
 * text goes through toUrl before loading. The saved Bundle and newTab are held across screens, and
 * onDestroy clears them along with cookies and web storage.
 */
package browser;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebStorage;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.WebViewController;
import com.android.webviewlib.WebViewController.Tab;

import java.util.ArrayList;
import java.util.List;

import config.BrowserConfig;
import helper.ThemeUtils;
import app.applock.AppLockPreferences;
import secret.SecretMode;
import theme.ThemeSettings;

/**
 * The private browser's tabs over the screen's WebViewController: normal and secret (incognito)
 * tabs, the mode in use being SecretMode's; typed words become a search with the engine chosen
 * under "prisario_search_engine" (0..7, as config.BrowserConfig). The normal tabs outlive a
 * recreation of the screen; leaving the browser deletes every tab, cookie, cache and web storage.
 */
public class TabManager {

    /** Search addresses by engine index, the words appended URL-encoded. */
    private static final String[] SEARCH_URLS = {
            "https://www.google.com/search?q=",
            "https://www.bing.com/search?q=",
            "https://search.yahoo.com/search?p=",
            "https://www.startpage.com/do/search?query=",
            "https://duckduckgo.com/?q=",
            "https://www.baidu.com/s?wd=",
            "https://yandex.com/search/?text=",
            "https://lite.duckduckgo.com/lite/?q="};

    /**
     * volatile lets the double-checked locking in getInstance give every thread a fully built
     * TabManager.
     */
    private static volatile TabManager instance;

    /**
     * Each recreated screen replaces this, and all tab calls go to the latest one.
     */
    private WebViewController controller;
    private View.OnClickListener menuHandler;
    /**
     * The tab last opened by addTab, kept so switchToNewTab can show a background tab later;
     * onDestroy drops it.
     */
    private Tab newTab;
    /**
     * Tabs saved by onSaveInstanceState, held in the singleton until the next controller arrives.
     */
    private Bundle savedTabs;
    private TabBar tabBar;

    public static TabManager getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (TabManager.class) {
                if (instance == null) {
                    instance = new TabManager();
                }
            }
        }
        return instance;
    }

    /** Takes the controller of a (re)created screen and gives it the tabs saved from the last one. */
    public void setWebViewController(WebViewController webViewController) {
        controller = webViewController;
        if (savedTabs != null) {
            controller.restoreState(savedTabs);
            // Cleared after one restore, so a later controller does not get the same tabs again.
            savedTabs = null;
        }
    }

    /** The handler of the browser's buttons and menu items (menu.BrowserActions). */
    public void setMenuHandler(View.OnClickListener handler) {
        menuHandler = handler;
    }

    public View.OnClickListener getMenuHandler() {
        return menuHandler;
    }

    void setTabBar(TabBar bar) {
        tabBar = bar;
    }

    /** Shows the current page's address in the tab bar. */
    void updateUrl() {
        CustomWebView view = getCurrentWebView();
        if (tabBar != null) {
            // An empty string rather than null when no tab is shown or the page has no address
            // yet.
            tabBar.setUrl(view == null || view.getUrl() == null ? "" : view.getUrl());
        }
    }

    public int getTabCount() {
        return controller.getTabCount();
    }

    public Tab getTab(int index) {
        return controller.getTab(index);
    }

    /** The tabs of the mode in use, oldest first. */
    public List<Tab> getVisibleTabs() {
        List<Tab> tabs = new ArrayList<>();
        for (int i = 0; i < controller.getTabCount(); i++) {
            // A tab counts only when its mode matches SecretMode's, so the list changes with the
            // mode.
            if (controller.getTab(i).isSecret() == SecretMode.getInstance().isSecretMode()) {
                tabs.add(controller.getTab(i));
            }
        }
        return tabs;
    }

    /** Whether the tab shown is a secret one (without a tab: whether the mode is secret). */
    public boolean isSecretMode() {
        Tab tab = controller == null ? null : controller.getCurrentTab();
        // The shown tab's own mode wins, since SecretMode can be changed (e.g. by createTab)
        // before a tab of that mode is shown.
        return tab != null ? tab.isSecret() : SecretMode.getInstance().isSecretMode();
    }

    public CustomWebView getCurrentWebView() {
        Tab tab = controller == null ? null : controller.getCurrentTab();
        return tab == null ? null : tab.getWebView();
    }

    /** Opens an empty tab in the mode in use, shown unless background. */
    public void addTab(boolean background) {
        // Storing the result lets switchToNewTab later bring up a tab opened in the background.
        newTab = add(SecretMode.getInstance().isSecretMode(), null, !background);
    }

    /** Opens an empty normal tab in the background; switchToNewTab() shows it. */
    public void createTab() {
        // Setting the mode first makes addTab open a normal tab even while secret mode is in use.
        SecretMode.getInstance().setSecretMode(false);
        addTab(true);
    }

    public void switchToNewTab() {
        if (newTab != null) {
            switchTo(newTab);
        }
    }

    public void createIncognitoTab() {
        SecretMode.getInstance().setSecretMode(true);
        // Shown at once, unlike createTab's normal tab.
        addTab(false);
    }

    public void openInNewTab(String url, boolean incognito) {
        SecretMode.getInstance().setSecretMode(incognito);
        // Blank text makes toUrl return null, and add passes that null on, which gives an empty
        // tab.
        add(incognito, toUrl(url), true);
    }

    /** Loads an address, or searches for words, in a new tab or the current one (of the mode in use). */
    public void loadUrl(String text, boolean inNewTab) {
        String url = toUrl(text);
        // Blank text loads nothing.
        if (url == null) {
            return;
        }
        boolean secret = SecretMode.getInstance().isSecretMode();
        Tab current = controller.getCurrentTab();
        // A new tab also opens when no tab is shown or the shown tab is of the other mode, e.g. a
        // normal tab shown while secret mode is set, so a secret search never loads into a normal
        // tab.
        if (inNewTab || current == null || current.isSecret() != secret) {
            add(secret, url, true);
        } else {
            controller.loadUrl(url);
        }
    }

    /** Shows tab, taking its mode. */
    public void switchTo(Tab tab) {
        // The mode is set before the controller switches, so getVisibleTabs and later loads match
        // the tab now shown.
        SecretMode.getInstance().setSecretMode(tab.isSecret());
        controller.switchTo(tab, true);
        updateUrl();
    }

    /** Changes to the secret or normal mode, showing its newest tab (a new one when it has none). */
    public void switchMode(boolean secret) {
        SecretMode.getInstance().setSecretMode(secret);
        List<Tab> tabs = getVisibleTabs();
        if (tabs.isEmpty()) {
            addTab(false);
        } else {
            // The last tab in controller order is the newest.
            switchTo(tabs.get(tabs.size() - 1));
        }
    }

    public void closeTab(Tab tab) {
        // The tab's full-screen view is hidden before the tab closes, so it is not left covering
        // the screen.
        tab.getWebView().getCustomChromeClient().getFullscreenHandler().hide();
        controller.closeTab(tab);
        // Shows the address of whatever tab the controller shows next, or an empty one.
        updateUrl();
    }

    /** Closes the tabs of the mode in use. */
    public void closeAllTabs() {
        // getVisibleTabs returns a fresh list, so closeTab changing the controller does not
        // disturb this loop.
        for (Tab tab : getVisibleTabs()) {
            closeTab(tab);
        }
    }

    /**
     * Back through the page history of the current tab, then closes it while its mode has others,
     * then leaves the browser (the screen's own back).
     */
    public void goBack() {
        CustomWebView view = getCurrentWebView();
        if (view != null && view.canGoBack()) {
            view.goBack();
        } else if (view != null && getVisibleTabs().size() > 1) {
            closeTab(controller.getCurrentTab());
        } else {
            // Reached with no page history and one tab or none in the mode, e.g. a single normal
            // tab on its first page.
            controller.getActivity().onBackPressed();
        }
    }

    public void goForward() {
        CustomWebView view = getCurrentWebView();
        if (view != null && view.canGoForward()) {
            view.goForward();
        }
    }

    public void reloadPage() {
        CustomWebView view = getCurrentWebView();
        if (view != null) {
            view.reload();
        }
    }

    public void exitBrowser() {
        controller.getActivity().finish();
    }

    /** Scrolls the page up by a screen; false at the top or without a page. */
    public boolean pageUp() {
        CustomWebView view = getCurrentWebView();
        // pageUp(false) moves one page rather than jumping to the top.
        return view != null && view.pageUp(false);
    }

    public boolean pageDown() {
        CustomWebView view = getCurrentWebView();
        return view != null && view.pageDown(false);
    }

    public void scrollTo(int x, int y) {
        CustomWebView view = getCurrentWebView();
        if (view != null) {
            view.scrollTo(x, y);
        }
    }

    /** Page backgrounds in the theme's (or secret) colour; pages are darkened at night. */
    public void applyTheme() {
        for (int i = 0; i < controller.getTabCount(); i++) {
            applyTheme(controller.getTab(i));
        }
    }

    @SuppressWarnings("deprecation")
    private void applyTheme(Tab tab) {
        tab.getWebView().setBackgroundColor(ThemeUtils.getBackgroundColor(tab.isSecret()));
        // setForceDark exists only from API 29 (Q); older versions get only the background colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tab.getWebView().getSettings().setForceDark(ThemeSettings.getInstance().isNightMode()
                    ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
        }
    }

    public void onPause() {
        CustomWebView view = getCurrentWebView();
        if (view != null) {
            view.onPause();
        }
    }

    public void onResume() {
        CustomWebView view = getCurrentWebView();
        if (view != null) {
            // Timers are restarted first because onStop paused them; pauseTimers and resumeTimers
            // act on every WebView of the app, not just this one.
            view.resumeTimers();
            view.onResume();
        }
    }

    /** In the background the pages' script timers stop (onResume restarts them). */
    public void onStop() {
        CustomWebView view = getCurrentWebView();
        if (view != null) {
            // Unlike onPause, this stops script timers for all WebViews at once, background tabs
            // included.
            view.pauseTimers();
        }
    }

    /** Leaving the browser: every tab closes and the browsing data is deleted. */
    public void onDestroy() {
        CustomWebView view = getCurrentWebView();
        if (view != null) {
            // Cleared before controller.destroy, while a view still exists; the WebView resource
            // cache is shared by the app, so clearing it through one view covers every tab.
            view.clearCache(true);
        }
        controller.destroy();
        CookieManager.getInstance().removeAllCookies(null);
        WebStorage.getInstance().deleteAllData();
        savedTabs = null;
        newTab = null;
        // Resets the mode so the next session starts in normal mode.
        SecretMode.getInstance().setSecretMode(false);
    }

    /** Frees the memory of the pages not shown. */
    @SuppressWarnings("deprecation")
    public void onLowMemory() {
        for (int i = 0; i < controller.getTabCount(); i++) {
            // The shown tab keeps its memory.
            if (controller.getTab(i) != controller.getCurrentTab()) {
                controller.getTab(i).getWebView().freeMemory();
            }
        }
    }

    /** Keeps the normal tabs for the controller of the recreated screen. */
    public void onSaveInstanceState() {
        savedTabs = controller.saveState();
    }

    private Tab add(boolean secret, String url, boolean show) {
        Tab tab = controller.addTab(secret, url);
        // The theme is applied before switchTo, so a new tab already has the theme's colour when
        // it comes up.
        applyTheme(tab);
        if (show) {
            switchTo(tab);
        }
        return tab;
    }

    /**
     * An address as it is, a bare host (no spaces, a dot) as https, anything else as a search with
     * the chosen engine; null for blank text.
     */
    static String toUrl(String text) {
        // Null text is treated as blank.
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        if (URLUtil.isValidUrl(trimmed)) {
            return trimmed;
        }
        if (!trimmed.contains(" ") && trimmed.indexOf('.') > 0) {
            return "https://" + trimmed;
        }
        int engine = AppLockPreferences.getInstance().getInt("prisario_search_engine",
                BrowserConfig.getInstance().getDefaults().searchEngine);
        // An out-of-range stored index falls back to engine 0; the words are URL-encoded, so "a b"
        // is appended as "a%20b".
        return SEARCH_URLS[engine < 0 || engine >= SEARCH_URLS.length ? 0 : engine] + Uri.encode(trimmed);
    }
}
