package app.event;

/**
 * Asks the settings screen to open the accessibility settings with their guide.
 */
public class PermissionEvent {
}
