package event;

/**
 * Posted when the privacy lock was left without unlocking: the vault screens behind it close.
 */
public class LockCancelEvent {
}
