/*
 * Plain mutable holder for two ARGB background colours; both stay 0 until set, and no value is
 * checked.
 */
package theme;

/** The app's own background colours, part of a ThemeConfig. */
public class ThemeColors {

    private int backgroundColor;
    private int secondaryBackgroundColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getSecondaryBackgroundColor() {
        return secondaryBackgroundColor;
    }

    public void setSecondaryBackgroundColor(int secondaryBackgroundColor) {
        this.secondaryBackgroundColor = secondaryBackgroundColor;
    }
}
