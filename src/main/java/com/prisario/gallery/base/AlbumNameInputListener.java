/*
 * Checks a new album name typed into the create-album input dialog opened from the group picker,
 * then moves the picker's images into that album. initNameInput fills the field with a default
 * name built from the current groups. onNameConfirmed trims the input and shows a toast, leaving
 * the dialog open, when the name is empty or already exists. Otherwise it dismisses the dialog and
 * calls moveImagesToGroup with isNewGroup true, passing the owner's images and callback.
 */
package com.prisario.gallery.base;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import data.GroupRepository;

import dialog.InputDialog;

import app.ids.StringIds;

import toast.ToastUtils;

class AlbumNameInputListener implements InputDialog.Listener {

    final GroupSelectCallback owner;

    AlbumNameInputListener(GroupSelectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void initNameInput(EditText nameInput) {
        nameInput.setText(GroupRepository.defaultGroupName(owner.activity, GroupRepository.groups));
        nameInput.setHint(StringIds.albumNameHint);
    }

    @Override
    public void onNameConfirmed(Dialog dialog, String name) {
        String trimmedName = name.trim();
        if (TextUtils.isEmpty(trimmedName)) {
            ToastUtils.show(owner.activity, StringIds.albumNameHint);
            return;
        }
        if (GroupRepository.nameExists(trimmedName, GroupRepository.groups)) {
            ToastUtils.show(owner.activity, StringIds.albumNameExists);
        } else {
            dialog.dismiss();
            // Passes the trimmed name, the form the empty and duplicate checks use.
            owner.activity.moveImagesToGroup(trimmedName, owner.images, true, owner.callback);
        }
    }
}
