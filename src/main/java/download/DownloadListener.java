/*
 * Callbacks for a download: a start, repeated progress reports with bytes so far and the total,
 * then a result code.
 */
package download;

/**
 * Progress of a resource download, told on the main thread with the resource's path. Results:
 * 0 done, 1 failed, 2 the server wants a newer app.
 */
public interface DownloadListener {

    void onDownloadStart(String path);

    void onDownloadProgress(String path, long current, long total);

    void onDownloadResult(String path, int result);
}
