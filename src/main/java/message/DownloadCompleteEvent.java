/*
 * Immutable message with the finished file's name and its saved path, both set once at
 * construction.
 */
package message;

/** A download finished: the file's name and where it was saved. */
public class DownloadCompleteEvent {

    public final String name;
    public final String path;

    public DownloadCompleteEvent(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
