/*
 * Stand-in for the maker's separate deep-clean library (com.prisario.deepcleanmodel), which no
 * registry serves: one file entry of a clean-up list (an app package, an apk, an image ...).
 */
package com.prisario.deepcleanmodel.model.entity;

public class AppInfo {

    /**
     * The type of an apk file entry.
     */
    public static final int TYPE_APK = 3;

    private String name;
    private long size;
    private String path;
    private long modifiedTime;
    private int type;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Size in bytes.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Last modification time in milliseconds since the epoch.
     */
    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
