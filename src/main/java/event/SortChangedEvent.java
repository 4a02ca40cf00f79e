/*
 * Carries no data; create returns a new empty event on each call.
 */
package event;

/**
 * Posted after the vault's sort order setting changed (util.Settings privacy sort type).
 */
public class SortChangedEvent {

    public static SortChangedEvent create() {
        return new SortChangedEvent();
    }
}
