package event;

/**
 * Posted after the grid column count setting changed; the new value is util.Constants.columnCount.
 */
public class ColumnCountChangedEvent {
}
