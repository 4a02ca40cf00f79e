/*
 * Immutable event holding one change type. The constructor is private, so create is the only way
 * to build one.
 */
package event;

/**
 * Posted after the gallery's or the vault's files changed. The type tells open screens what
 * happened to the item they show.
 */
public class DataChangeEvent {

    /** Files were added, moved or restored: lists reload. */
    public static final int TYPE_GENERAL = 0;
    /** The shown files changed in place (rotated, renamed, favourite flag): pages redraw. */
    public static final int TYPE_UPDATED = 3;
    /** The shown files were deleted (moved to the trash or deleted forever). */
    public static final int TYPE_DELETED = 8;
    /** The shown files left the trash by a restore. */
    public static final int TYPE_RESTORED = 10;

    /**
     * Not checked against the constants: create keeps any int, e.g. 5 stays 5.
     */
    public final int type;

    private DataChangeEvent(int type) {
        this.type = type;
    }

    public static DataChangeEvent create(int type) {
        return new DataChangeEvent(type);
    }
}
