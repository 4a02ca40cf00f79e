// Stands in for the maker's web-view library (com.android.webviewlib), which no registry serves.
package com.android.webviewlib;

import android.view.View;
import android.webkit.WebChromeClient;

/** The full-screen view a page shows (an HTML5 video): handed to the UI listener, and taken back. */
public class FullscreenHandler {

    private final CustomChromeClient.Listener listener;
    private View view;
    private WebChromeClient.CustomViewCallback callback;

    FullscreenHandler(CustomChromeClient.Listener listener) {
        this.listener = listener;
    }

    void show(View view, WebChromeClient.CustomViewCallback callback) {
        hide();
        this.view = view;
        this.callback = callback;
        listener.onShowCustomView(view);
    }

    public boolean isShowing() {
        return view != null;
    }

    /** Takes the full-screen view away and tells the page it is gone. */
    public void hide() {
        if (view == null) {
            return;
        }
        View shown = view;
        view = null;
        listener.onHideCustomView(shown);
        callback.onCustomViewHidden();
    }
}
