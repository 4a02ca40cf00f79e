// Stands in for the maker's web-view library (com.android.webviewlib), which no registry serves.
package com.android.webviewlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a browser screen: each a CustomWebView, the current one shown in the parent view.
 * The home handler is told to show the start page while the current tab has no page. Incognito
 * tabs cache nothing and are not saved with saveState().
 */
public class WebViewController {

    public interface Callback {
        void onStackCountChanged(int count);

        /** The current tab changed between normal and incognito. */
        void onTabStateChanged(boolean incognito, boolean animate);
    }

    public interface HomeHandler {
        void showHome(boolean show);
    }

    public static class Tab {
        private final CustomWebView webView;
        private final boolean secret;

        Tab(CustomWebView webView, boolean secret) {
            this.webView = webView;
            this.secret = secret;
        }

        public CustomWebView getWebView() {
            return webView;
        }

        public boolean isSecret() {
            return secret;
        }
    }

    private final Activity activity;
    private final ViewGroup parent;
    private final CustomWebViewClient.Listener pageListener;
    private final CustomChromeClient.Listener uiListener;
    private final HomeHandler home;
    private final Callback callback;
    /** Created for a recreated screen: only then restoreState() applies. */
    private final boolean restoring;
    private final List<Tab> tabs = new ArrayList<>();
    private Tab current;
    private boolean shownSecret;

    public WebViewController(Activity activity, ViewGroup parent, CustomWebViewClient.Listener pageListener,
                             CustomChromeClient.Listener uiListener, HomeHandler home, Callback callback,
                             Bundle savedInstanceState) {
        this.activity = activity;
        this.parent = parent;
        this.pageListener = pageListener;
        this.uiListener = uiListener;
        this.home = home;
        this.callback = callback;
        restoring = savedInstanceState != null;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTab(int index) {
        return tabs.get(index);
    }

    public Tab getCurrentTab() {
        return current;
    }

    /** Opens a tab in the background, loading url unless null. */
    public Tab addTab(boolean secret, String url) {
        CustomWebView view = new CustomWebView(activity, pageListener, uiListener);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (secret) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        Tab tab = new Tab(view, secret);
        tabs.add(tab);
        if (url != null) {
            view.loadUrl(url);
        }
        callback.onStackCountChanged(tabs.size());
        return tab;
    }

    /** Shows tab (null: none) in the parent, pausing the one shown before. */
    public void switchTo(Tab tab, boolean animate) {
        if (current != null && current != tab) {
            current.webView.onPause();
            parent.removeView(current.webView);
        }
        current = tab;
        if (tab != null && tab.webView.getParent() == null) {
            parent.addView(tab.webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tab.webView.onResume();
        }
        home.showHome(tab == null || tab.webView.getUrl() == null);
        if (tab != null && tab.secret != shownSecret) {
            shownSecret = tab.secret;
            callback.onTabStateChanged(shownSecret, animate);
        }
    }

    /** Loads url in the current tab. */
    public void loadUrl(String url) {
        current.webView.loadUrl(url);
        home.showHome(false);
    }

    /** Closes tab; when it was the current one, the last tab of the same kind (else any) follows. */
    public void closeTab(Tab tab) {
        if (!tabs.remove(tab)) {
            return;
        }
        parent.removeView(tab.webView);
        tab.webView.destroy();
        if (tab == current) {
            current = null;
            Tab next = tabs.isEmpty() ? null : tabs.get(tabs.size() - 1);
            for (Tab t : tabs) {
                if (t.secret == tab.secret) {
                    next = t;
                }
            }
            switchTo(next, true);
        }
        callback.onStackCountChanged(tabs.size());
    }

    /** The history of the normal tabs and which one is current. */
    public Bundle saveState() {
        Bundle state = new Bundle();
        int count = 0;
        for (Tab tab : tabs) {
            if (tab.secret) {
                continue;
            }
            Bundle tabState = new Bundle();
            tab.webView.saveState(tabState);
            if (tab == current) {
                state.putInt("current", count);
            }
            state.putBundle("tab" + count++, tabState);
        }
        state.putInt("count", count);
        return state;
    }

    /** Reopens the tabs of saveState(), for a controller made for a recreated screen. */
    public void restoreState(Bundle state) {
        if (!restoring) {
            return;
        }
        int count = state.getInt("count");
        List<Tab> restored = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Tab tab = addTab(false, null);
            tab.webView.restoreState(state.getBundle("tab" + i));
            restored.add(tab);
        }
        if (count > 0) {
            switchTo(restored.get(state.getInt("current", count - 1)), false);
        }
    }

    /** Closes every tab, without callbacks. */
    public void destroy() {
        for (Tab tab : tabs) {
            parent.removeView(tab.webView);
            tab.webView.destroy();
        }
        tabs.clear();
        current = null;
    }
}
