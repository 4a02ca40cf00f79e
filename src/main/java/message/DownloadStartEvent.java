package message;

/** A download was handed to the system's download manager. */
public class DownloadStartEvent {
}
