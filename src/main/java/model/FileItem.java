/*
 * Plain mutable holder of one intruder photo's data, filled through setters. getName picks the
 * label to show. Equality and hashing use only the path, so lists and sets treat two items for the
 * same file as one.
 */
package model;

import android.text.TextUtils;

/**
 * A photo of the intruder gallery: the picture file, the package of the app whose unlock attempt
 * took it, and that app's name and saved icon file when they were known. Two items are equal when
 * they name the same picture file.
 */
public class FileItem {

    private String path;
    private String packageName;
    private String appName;
    private String iconPath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * What a row or page shows: the app's name, or the picture's file name (e.g.
     * "IMG_2024-05-01_10-20-30-123.jpg") when the app is unknown; empty without a path.
     */
    public String getName() {
        // A known app name wins over the file name, even when both are set.
        if (!TextUtils.isEmpty(appName)) {
            return appName;
        }
        if (path == null) {
            return "";
        }
        // Only the part after the last '/' is kept: "/data/x/shot.jpg" gives "shot.jpg". A path
        // with no '/' is returned whole.
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** Same as getName(). */
    public String getTitle() {
        return getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileItem)) {
            return false;
        }
        // Compares paths only. Two items with null paths are equal, whatever their other fields
        // hold.
        String other = ((FileItem) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same path gives the same hash, and null gives 0. An item whose path
        // changes while it sits in a hash set or map can no longer be found there.
        return path == null ? 0 : path.hashCode();
    }
}
