/*
 * Stand-in for the download server library's extra record (com.lzy.okserver), which no registry
 * serves: where a download goes when its folder was picked through the storage access framework.
 */
package com.lzy.okserver.model;

import java.io.Serializable;

public class ProgressExtra1 implements Serializable {

    private final String folderAbsolutePath;
    private final String folderContentUri;
    private final String mimeType;

    public ProgressExtra1(String folderAbsolutePath, String folderContentUri, String mimeType) {
        this.folderAbsolutePath = folderAbsolutePath;
        this.folderContentUri = folderContentUri;
        this.mimeType = mimeType;
    }

    public String getFolderAbsolutePath() {
        return folderAbsolutePath;
    }

    public String getFolderContentUri() {
        return folderContentUri;
    }

    public String getMimeType() {
        return mimeType;
    }
}
