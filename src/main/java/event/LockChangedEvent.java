package event;

/**
 * Posted when an app is locked.
 */
public class LockChangedEvent {
}
