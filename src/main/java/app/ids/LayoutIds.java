/*
 * Holds one int constant, which the compiler inlines into each class that reads it.
 */
package app.ids;

public final class LayoutIds {

    public static final int mainLayout = 2130903050;


}
