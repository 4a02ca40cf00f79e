/*
 * Value object for a lock target's name, package key and icon. Only the description resource can
 * change after construction.
 */
package entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One lockable target: an installed app or a pseudo key ("com.prisario.alg.*") with its label,
 * icon and an optional description string resource (0 for none).
 */
public class AppInfo2 implements Serializable {
    private final String name;
    private final String packageName;
    /**
     * Transient: the icon is skipped by serialization, so a deserialized copy returns null from
     * getIcon.
     */
    private final transient Drawable icon;
    /**
     * The only mutable field; it stays 0 (no description) until setDescribe is called.
     */
    private int describe;

    public AppInfo2(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getDescribe() {
        return describe;
    }

    public void setDescribe(int describe) {
        this.describe = describe;
    }
}
