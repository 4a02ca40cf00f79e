/*
 * Holds one notification's fields as final values set once in the constructor. Being Serializable,
 * it can be put into an Intent extra or written out as bytes.
 */
package com.prisario.lock.entity;

import java.io.Serializable;

/**
 * One notification of another app: which app posted it, its title and text, and when.
 */
public class NotificationInfo implements Serializable {

    private final String packageName;
    private final String title;
    private final String text;
    /**
     * A long whose unit and clock are whatever the creator passed.
     */
    private final long time;

    public NotificationInfo(String packageName, String title, String text, long time) {
        this.packageName = packageName;
        this.title = title;
        this.text = text;
        this.time = time;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }
}
