package event;

/** Posted when the downloadable number and pattern styles (ResourceDownloader) were reloaded. */
public class StyleListEvent {
}
