/*
 * Serializable holder for one download's URL, target path and extra data; extra must itself be
 * Serializable so the whole task serializes.
 */
package task;

import java.io.Serializable;

/**
 * One download: the file it writes and the extra data its starter attached (a
 * com.lzy.okserver.model.ProgressExtra1 when the file goes to a folder picked through the storage
 * access framework).
 */
public class DownloadTask implements Serializable {

    public String url;
    public String filePath;
    public Serializable extra;

    public DownloadTask(String url, String filePath, Serializable extra) {
        this.url = url;
        this.filePath = filePath;
        this.extra = extra;
    }
}
