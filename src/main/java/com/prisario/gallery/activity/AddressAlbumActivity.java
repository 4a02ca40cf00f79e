/*
 * Reuses the grid, selection and title bar of AlbumImageActivity for a public album and changes
 * only two things. The query asks MediaRepository for the bucket with the default query type. The
 * title-bar action hides the checked files instead of unhiding them.
 */
package com.prisario.gallery.activity;

import android.app.Activity;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import data.MediaRepository;
import util.Constants;

import locker.app.safe.applocker.R;

/**
 * One album of the public gallery (a MediaStore bucket, the GroupEntity's bucket id): the album
 * screen of AlbumImageActivity with the bucket's photos and videos, whose title-bar action hides
 * the selected files in the vault.
 */
public class AddressAlbumActivity extends AlbumImageActivity {

    public static void open(Activity activity, GroupEntity group) {
        start(activity, AddressAlbumActivity.class, group);
    }

    @Override
    protected List<ImageEntity> queryImages(GroupEntity group) {
        return MediaRepository.getInstance().queryImages(group, Constants.DEFAULT_QUERY_TYPE);
    }

    @Override
    protected int getActionIcon() {
        return R.drawable.ve_ic_hide;
    }

    @Override
    protected int getActionText() {
        return R.string.ve_hide;
    }

    /** Hides the selected files in the vault album the user picks. */
    @Override
    protected void onAction(List<ImageEntity> selected) {
        // clearSelection is passed as the callback, so select mode ends when the hide step calls
        // back.
        selectImagesWithCallback(selected, this::clearSelection);
    }
}
