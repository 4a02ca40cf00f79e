/*
 * Serializable record of a theme wallpaper whose name, style and key come only from the
 * three-argument constructor; only vip can change later.
 */
package entity;

import java.io.Serializable;

/**
 * One wallpaper of a lock-screen theme: the theme's name (also its picture folder), its style
 * ("number" or "pattern", also the picture prefix) and the wallpaper key ("0001"...). VIP
 * wallpapers open only with premium.
 */
public class ThemeItem implements Serializable {

    private String name;
    private String style;
    private String key;
    private boolean vip;

    /**
     * Leaves name, style and key null, and with no setters for them they stay null.
     */
    public ThemeItem() {
    }

    public ThemeItem(String name, String style, String key) {
        this.name = name;
        this.style = style;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getStyle() {
        return style;
    }

    public String getKey() {
        return key;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
