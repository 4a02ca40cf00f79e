package event;

/**
 * Posted after the vault's view mode (large or small items) changed; see util.Settings.getViewMode().
 */
public class ViewModeChangedEvent {
}
