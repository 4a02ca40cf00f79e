/*
 * Holds three int constants, which the compiler inlines into every class that reads them.
 */
package app.ids;

public final class DimenIds {

    public static final int dimenFirst = 2131165302;

    public static final int dimenSecond = 2131165772;

    public static final int dimenThird = 2131165774;

}
