/*
 * Immutable pair of a category name and its picture url, both fixed at construction.
 */
package model;

/** A theme category: its name and the url of its picture (may be empty). */
public class ImageItem {

    private final String name;
    /**
     * May be empty when the category has no picture.
     */
    private final String value;

    public ImageItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
