/*
 * Both navigation-bar values are read from Theme on each call, so they always follow the
 * background colour and the light or dark mode set by the constructor's flag.
 */
package colortheme;

import theme.Theme;

/**
 * A theme that also styles the navigation bar: it takes the theme's background colour, with dark
 * buttons on the light theme.
 */
public class ColorTheme extends Theme {

    public ColorTheme(boolean dark) {
        super(dark);
    }

    public int getNavigationBarColor() {
        return getBackgroundColor();
    }

    public boolean isLightNavigationBar() {
        return isLightTheme();
    }
}
