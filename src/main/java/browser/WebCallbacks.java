/*
 * Receives the page and chrome callbacks of every tab's WebView and turns them into screen
 * updates. Address, tab list and progress updates pass only when the calling view is the one
 * TabManager shows, so background tabs loading at the same time never move the bar or change the
 * address. Downloads and full-screen views are passed on as EventBus events whatever tab sends
 * them.
 */
package browser;

import android.view.View;
import android.webkit.WebView;

import com.android.webviewlib.CustomChromeClient;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.CustomWebViewClient;
import com.prisario.browser.activity.WebBrowserActivity;

import org.greenrobot.eventbus.EventBus;

import message.ActionEvent;
import message.DownloadUrlEvent;
import message.HideCustomViewEvent;
import message.ShowCustomViewEvent;

/**
 * What the pages tell the private browser: the progress bar and address of the page shown,
 * downloads, full-screen views, and the flip-to-top button (shown once the page shown is
 * scrolled down by more than its height).
 */
public class WebCallbacks implements CustomWebViewClient.Listener, CustomChromeClient.Listener {

    private final WebBrowserActivity activity;

    public WebCallbacks(WebBrowserActivity activity) {
        this.activity = activity;
    }

    private static boolean isShown(WebView view) {
        // Compares by identity with the shown tab's view; false when no tab is shown.
        return view == TabManager.getInstance().getCurrentWebView();
    }

    @Override
    public void onPageStarted(CustomWebView view, String url) {
        if (isShown(view)) {
            TabManager.getInstance().updateUrl();
        }
    }

    @Override
    public void onPageFinished(CustomWebView view, String url) {
        if (isShown(view)) {
            TabManager.getInstance().updateUrl();
            // The tab list is refreshed only when the shown page finishes loading.
            activity.getHomeController().getTabController().refreshData();
        }
    }

    @Override
    public void onDownloadStart(String url) {
        EventBus.getDefault().post(new DownloadUrlEvent(url));
    }

    @Override
    public void onProgressChanged(CustomWebView view, int progress) {
        if (isShown(view)) {
            activity.progressBar.setProgress(progress);
            // The bar hides at 100 and shows again when a new load reports less.
            activity.progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onShowCustomView(View view) {
        EventBus.getDefault().post(new ShowCustomViewEvent(view));
    }

    @Override
    public void onHideCustomView(View view) {
        EventBus.getDefault().post(new HideCustomViewEvent(view));
    }

    @Override
    public void onWebScrollChanged(WebView webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY,
                                   boolean isScrollUp) {
        CustomWebView view = (CustomWebView) webView;
        // E.g. a view 1000 pixels high scrolled to 1200 gives VISIBLE; a scroll of 1000 or less
        // gives GONE.
        int visibility = scrollY > view.getHeight() ? View.VISIBLE : View.GONE;
        // The event goes out only when the wanted visibility differs from the view's current one,
        // not on every scroll step.
        if (isShown(view) && visibility != view.getFlipTopVisibility()) {
            EventBus.getDefault().post(new ActionEvent(1202, visibility));
        }
    }
}
