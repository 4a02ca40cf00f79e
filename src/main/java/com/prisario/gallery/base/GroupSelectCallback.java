/*
 * Listener for the group picker. It carries the activity, images and callback so either choice can
 * finish the move. Choosing an existing group moves the images there by bucket name. Asking for a
 * new group opens an input dialog whose AlbumNameInputListener uses these same fields.
 */
package com.prisario.gallery.base;

import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

import dialog.GroupPickerDialog;
import dialog.InputDialog;

class GroupSelectCallback implements GroupPickerDialog.Listener {

    final BaseActivity activity;
    final List images;
    final BaseActivity.DoneCallback callback;

    GroupSelectCallback(BaseActivity activity, List images, BaseActivity.DoneCallback callback) {
        this.activity = activity;
        this.images = images;
        this.callback = callback;
    }

    @Override
    public void showNewGroupDialog() {
        // Stored on the activity's inputDialog field; a failure to show it is ignored.
        activity.inputDialog = new InputDialog(activity, InputDialog.MODE_CREATE, new AlbumNameInputListener(this));
        try {
            activity.inputDialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onGroupSelected(GroupEntity selectedGroup) {
        // A null selection or the privacy album both give a null name, so those images move
        // without a target bucket.
        String bucketName = selectedGroup != null && selectedGroup.getId() != GroupEntity.ID_PRIVACY_ALBUM
                ? selectedGroup.getBucketName()
                : null;
        activity.moveImagesToGroup(bucketName, images, false, callback);
    }
}
