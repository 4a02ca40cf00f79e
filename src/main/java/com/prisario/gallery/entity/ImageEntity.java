package com.prisario.gallery.entity;

import java.io.Serializable;

/**
 * One image or video of the gallery: its file path on the device.
 */
public class ImageEntity implements Serializable {

    private String path;

    public ImageEntity() {
    }

    public ImageEntity(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
