package event;

/**
 * Posted when data.MediaRepository has reloaded the public gallery (MediaStore): its cached image
 * groups and albums are new.
 */
public class MediaChangedEvent {
}
