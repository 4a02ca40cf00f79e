/*
 * Mutable holder for one ThemeColors; getCommonColors returns null until setCommonColors is
 * called.
 */
package theme;

/** The app's colour configuration given to ThemeManager.setConfig; common colours apply in day and night. */
public class ThemeConfig {

    private ThemeColors commonColors;

    public ThemeColors getCommonColors() {
        return commonColors;
    }

    public void setCommonColors(ThemeColors commonColors) {
        this.commonColors = commonColors;
    }
}
