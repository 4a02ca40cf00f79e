package event;

/**
 * Posted when the fingerprint button of a lock screen is tapped: the screen showing starts
 * listening on the sensor.
 */
public class FingerprintUnlockEvent {
}
