/*
 * Serializable description of one lock style or wallpaper, filled through setters and queried by
 * type and source checks. Equality uses only id, type and source. Two entries with the same key,
 * type and source therefore count as one item in lists and sets, even when their names or paths
 * differ.
 */
package entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

import app.applock.WallpaperHelper;

/**
 * A lock-screen style: a number pad or pattern look with its wallpaper. The id is the style key
 * stored as the current number/pattern style ("0001", "0002", "9999" for the built-in ones); type
 * is "number", "pattern", both (e.g. "number|pattern") or "wallpaper"; source is "assets"
 * (built in), "custom" (made by the user) or "download"; tone "light" asks for dark status-bar
 * icons.
 */
public class ColorItem implements Serializable {
    private String id;
    private String name;
    private String type;
    private String source;
    private String category;
    private String path;
    private String thumbnailPath;
    /**
     * Defaults to dark, so without setTone no dark status-bar icons are requested.
     */
    private String tone = "dark";
    private int index;
    private boolean vip;

    /** The file-name suffix of a custom wallpaper's image number index, e.g. 3 → "3.png". */
    public static String formatIndex(int index) {
        // Gives the bare file name with no folder, e.g. index 12 gives 12.png.
        return index + ".png";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The display name; falls back to the id. */
    public String getName() {
        // TextUtils treats an empty name like null, so a name of "" also returns the id.
        return TextUtils.isEmpty(name) ? id : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** The folder of a custom wallpaper under the app's wallpaper root. */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** The wallpaper image: a url, an asset or a file path. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getTone() {
        return tone;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    /** The number of a custom wallpaper's current image file (see formatIndex). */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isNumberStyle() {
        // Exact match ignoring case. A combined type such as number|pattern is not a number style
        // here; only isNumberAndPatternStyle accepts it.
        return "number".equalsIgnoreCase(type);
    }

    public boolean isPatternStyle() {
        // Same exact match for pattern, so a combined type returns false.
        return "pattern".equalsIgnoreCase(type);
    }

    public boolean isNumberAndPatternStyle() {
        // Substring tests that are case-sensitive, unlike the two checks above: NUMBER|PATTERN
        // returns false here.
        return type != null && type.contains("number") && type.contains("pattern");
    }

    public boolean isCustom() {
        return "custom".equals(source);
    }

    public boolean isDownloadStyle() {
        return "download".equals(source);
    }

    /** The bundled wallpaper drawable of a built-in style, 0 for the others (loaded from path). */
    public int getBackgroundRes() {
        // Passes true for every type that is not exactly pattern, including combined and wallpaper
        // types, when asking WallpaperHelper for the resource.
        return "assets".equals(source) ? WallpaperHelper.getWallpaperResIdFor(!isPatternStyle(), id) : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColorItem)) {
            return false;
        }
        ColorItem other = (ColorItem) o;
        // Name, path, tone, index and vip are ignored. hashCode uses the same three fields, so
        // equal items hash alike.
        return Objects.equals(id, other.id) && Objects.equals(type, other.type) && Objects.equals(source, other.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type, source);
    }
}
