// Stands in for the maker's web-view library (com.android.webviewlib), which no registry serves.
package com.android.webviewlib;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * A WebView with the library's own clients, a scroll listener (the UI listener) and the state of
 * the app's flip-to-top button for this page.
 */
public class CustomWebView extends WebView {

    public interface OnScrollChangedListener {
        void onWebScrollChanged(WebView webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY, boolean isScrollUp);
    }

    private final CustomWebViewClient webViewClient;
    private final CustomChromeClient chromeClient;
    private final OnScrollChangedListener scrollListener;
    private int flipTopVisibility = View.GONE;

    public CustomWebView(Context context, CustomWebViewClient.Listener pageListener, CustomChromeClient.Listener uiListener) {
        super(context);
        webViewClient = new CustomWebViewClient(pageListener);
        chromeClient = new CustomChromeClient(uiListener);
        scrollListener = uiListener;
        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
        setDownloadListener((url, userAgent, contentDisposition, mimeType, length) -> pageListener.onDownloadStart(url));
    }

    public CustomWebViewClient getCustomWebViewClient() {
        return webViewClient;
    }

    public CustomChromeClient getCustomChromeClient() {
        return chromeClient;
    }

    /** The visibility the flip-to-top button has for this page (View.VISIBLE or GONE). */
    public int getFlipTopVisibility() {
        return flipTopVisibility;
    }

    public void setFlipTopVisibility(int visibility) {
        flipTopVisibility = visibility;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollListener.onWebScrollChanged(this, l, t, oldl, oldt, t < oldt);
    }
}
