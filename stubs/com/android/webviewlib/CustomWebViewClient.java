// Stands in for the maker's web-view library (com.android.webviewlib), which no registry serves.
package com.android.webviewlib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.webviewlib.entity.DownloadFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Page events for the listener, links of other schemes (tel:, intent:, market:...) handed to the
 * apps that take them, and the resource sniffer: the audio and video files the current page
 * loads, collected until the next page starts.
 */
public class CustomWebViewClient extends WebViewClient {

    public interface Listener {
        void onPageStarted(CustomWebView view, String url);

        void onPageFinished(CustomWebView view, String url);

        /** The page asked to download url. */
        void onDownloadStart(String url);
    }

    private final Listener listener;
    private final List<DownloadFile> downloadFiles = new ArrayList<>();
    private boolean hasNewResource;

    public CustomWebViewClient(Listener listener) {
        this.listener = listener;
    }

    /** The audio and video files of the current page, in the order they loaded. */
    public List<DownloadFile> getDownloadFiles() {
        return new ArrayList<>(downloadFiles);
    }

    /** Whether a resource was found since the user last looked at the list. */
    public boolean hasNewResource() {
        return hasNewResource;
    }

    public void setHasNewResource(boolean hasNewResource) {
        this.hasNewResource = hasNewResource;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        downloadFiles.clear();
        hasNewResource = false;
        listener.onPageStarted((CustomWebView) view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        listener.onPageFinished((CustomWebView) view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
            return;
        }
        for (DownloadFile file : downloadFiles) {
            if (file.url.equals(url)) {
                return;
            }
        }
        downloadFiles.add(new DownloadFile(url, URLUtil.guessFileName(url, null, mime), mime));
        hasNewResource = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (URLUtil.isNetworkUrl(url) || URLUtil.isAboutUrl(url) || URLUtil.isFileUrl(url)) {
            return false;
        }
        try {
            view.getContext().startActivity(url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // No app takes the link: the page stays.
        }
        return true;
    }
}
