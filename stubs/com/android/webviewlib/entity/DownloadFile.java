// Stands in for the maker's web-view library (com.android.webviewlib), which no registry serves.
package com.android.webviewlib.entity;

/** A downloadable resource a page loaded: its address, a file name and its MIME type. */
public class DownloadFile {

    public final String url;
    public final String name;
    public final String mimeType;

    public DownloadFile(String url, String name, String mimeType) {
        this.url = url;
        this.name = name;
        this.mimeType = mimeType;
    }
}
