// Stands in for the maker's web-view library (com.android.webviewlib), which no registry serves.
package com.android.webviewlib;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Loading progress and the pages' full-screen (HTML5 video) views, for the UI listener. */
public class CustomChromeClient extends WebChromeClient {

    /** The UI side of the pages: progress, full-screen views and scrolling. */
    public interface Listener extends CustomWebView.OnScrollChangedListener {
        void onProgressChanged(CustomWebView view, int progress);

        void onShowCustomView(View view);

        void onHideCustomView(View view);
    }

    private final Listener listener;
    private final FullscreenHandler fullscreenHandler;

    public CustomChromeClient(Listener listener) {
        this.listener = listener;
        fullscreenHandler = new FullscreenHandler(listener);
    }

    public FullscreenHandler getFullscreenHandler() {
        return fullscreenHandler;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        listener.onProgressChanged((CustomWebView) view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        fullscreenHandler.show(view, callback);
    }

    @Override
    public void onHideCustomView() {
        fullscreenHandler.hide();
    }
}
