/*
 * Default empty bodies let a listener pick just the events it needs; the interface holds no state,
 * and the lengths and counts come from whichever view calls it.
 */
package password;

/**
 * Told of the typing on a PasswordOperationView: digits or pattern cells as they come, deletions,
 * a finished entry, a cleared entry and a rejected one. Every method is optional.
 */
public interface OnInputPasswordListener {

    /** The first digit or cell of a new entry. */
    default void onInputStart() {
    }

    /** A digit or cell was added; length is the entry's new length. */
    default void onInputChanged(int length) {
    }

    /**
     * A digit or cell was removed; a length is passed as with onInputChanged.
     */
    default void onInputDeleted(int length) {
    }

    /** The entry is complete (all digits, or the finger lifted from the pattern). */
    default void onInputComplete(String password) {
    }

    /** The entry was cleared. */
    default void onInputReset() {
    }

    /** The entry did not match; errorCount counts the wrong entries in a row. */
    default void onInputError(int errorCount) {
    }
}
