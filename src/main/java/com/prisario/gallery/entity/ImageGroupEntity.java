/*
 * Pairs a title with the group's own list of images. The second constructor copies the given
 * list's elements, so later changes to the caller's list do not reach the group, while getImages
 * hands out the group's list itself.
 */
package com.prisario.gallery.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled run of images in a grid (for example one day), shown under a header row.
 */
public class ImageGroupEntity {

    private final String title;
    private final List<ImageEntity> images = new ArrayList<>();

    public ImageGroupEntity(String title) {
        this.title = title;
    }

    public ImageGroupEntity(String title, List<ImageEntity> images) {
        this.title = title;
        this.images.addAll(images);
    }

    public String getTitle() {
        return title;
    }

    public List<ImageEntity> getImages() {
        return images;
    }
}
