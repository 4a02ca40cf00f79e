/*
 * Mutable pair of ints for a custom wallpaper's look, both 0 until set. The setters store any
 * value without checking the 0–100 range.
 */
package entity;

import java.io.Serializable;

/**
 * How a custom wallpaper is drawn: the darkening mask's opacity (0–100) and the blur radius.
 */
public class StyleSettings implements Serializable {
    private int opacity;
    private int blur;

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }
}
