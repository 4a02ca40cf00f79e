package utils;

/** State sets for building ColorStateLists. */
public class ColorStates {
    /** Matches every state: a single-colour ColorStateList. */
    public static final int[] DEFAULT = {};
}
