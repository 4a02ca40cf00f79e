package event;

/**
 * Asks the open vault screens to show the privacy lock again.
 */
public class LockPrivateEvent {
}
