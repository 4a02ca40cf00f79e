/*
 * Immutable message carrying the url a page wants to download.
 */
package message;

/** A page asked to download url; the user is asked first. */
public class DownloadUrlEvent {

    public final String url;

    public DownloadUrlEvent(String url) {
        this.url = url;
    }
}
