/*
 * Gallery screen base that adds group-aware image picking, storage permission requests and
 * immersive window flags to BaseActivity. On API 30 and up, access means all-files access; below
 * that it means runtime permissions behind a rationale dialog. When all-files access is requested,
 * overlays are hidden and then restored once the window regains focus. Picking shows the group
 * picker unless there are no groups or the only one is the privacy album.
 */
package com.prisario.gallery.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import customdialog.CustomDialog;

import data.GroupRepository;

import dialog.DialogBuilders;

import dialogconfig.DefaultDialogOptions;
import dialogconfig.DialogConfig;

import java.util.List;

import permission.PermissionHelper;
import permission.PermissionRequest;

import res.ColorIds;
import res.RequestIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import storage.AllFilesAccess;

import app.ui.DialogFactory;

import util.CollectionUtils;

import app.applock.AppVariantDetector;

public abstract class BaseGalleryActivity extends BaseActivity {

    /**
     * Looks only at the first group, so [privacy, camera] gives true as well as [privacy].
     * isSingleHiddenAlbum needs exactly one group.
     */
    public static boolean isOnlyPrivacyAlbum() {
        int groupCount = CollectionUtils.size(GroupRepository.groups);
        if (groupCount >= 1 && GroupRepository.groups.get(0).getId() == GroupEntity.ID_PRIVACY_ALBUM) {
            return true;
        }
        return false;
    }

    public static boolean hasStoragePermission(BaseActivity activity) {
        // On API 30 and up, only all-files access counts; runtime permissions are not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return AllFilesAccess.isGranted();
        }
        return PermissionHelper.hasPermissions(activity, BaseActivity.getRequiredPermissions());
    }

    /**
     * Returns false when access is already granted and true when a request was started.
     */
    public static boolean checkAndRequestPermission(BaseActivity activity) {
        CustomDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (AllFilesAccess.isGranted()) {
                return false;
            }
            // Overlays are hidden only when DialogFactory.overlayOnRequest is set;
            // onWindowFocusChanged shows them again.
            if (DialogFactory.overlayOnRequest) {
                activity.overlaysHidden = true;
                activity.setOverlayVisibility(View.INVISIBLE);
            }
            AllFilesAccess.request(activity, 2002, activity.isSystemBarsLight());
        } else {
            if (PermissionHelper.hasPermissions(activity, getRequiredPermissions())) {
                return false;
            }
            DialogConfig options = new DefaultDialogOptions(activity)
                    .setStyle(DialogFactory.getStyle())
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true);
            builder = DialogBuilders.create(activity, options);
            PermissionRequest request = new PermissionRequest.Builder(activity, 2000, getRequiredPermissions())
                    .setDialog(builder)
                    .build();
            // The rationale message is set on the builder after the request captures it, before
            // the dialog is shown.
            builder.message = activity.getResources().getString(StringIds.storageRequestRationale);
            DialogFactory.show(activity, builder, options, RequestIds.permissionDialog);
            PermissionHelper.requestPermissions(request);
        }
        return true;
    }

    public void pickImagesWithCheck(List<ImageEntity> images, boolean forceSelect, BaseActivity.DoneCallback callback) {
        List<GroupEntity> groups = GroupRepository.groups;
        // forceSelect skips the picker, as do an empty or null group list and a lone privacy
        // album; the images then move with a null album name.
        if (!forceSelect && groups != null && !groups.isEmpty() && !isSingleHiddenAlbum()) {
            showGroupSelectDialog(images, callback);
        } else {
            moveImagesToGroup(null, images, false, callback);
        }
    }

    public boolean isSingleHiddenAlbum() {
        int groupCount = CollectionUtils.size(GroupRepository.groups);
        if (groupCount == 1 && GroupRepository.groups.get(0).getId() == GroupEntity.ID_PRIVACY_ALBUM) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreateContent(Bundle args) {
        super.onCreateContent(args);
        updateSystemUiFlags();
    }

    public void updateSystemUiFlags() {
        int variant = AppVariantDetector.getBuildVariant(this);
        // Only build variants 0 and 1 get these flags; other variants leave the window as it is.
        if (variant != 0 && variant != 1) {
            return;
        }
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (isSystemBarsLight()) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decor.setSystemUiVisibility(flags);
    }

    @Override
    protected boolean isPermissionRequestAllowed() {
        // No storage request while the first group is the privacy album.
        if (isOnlyPrivacyAlbum()) {
            return false;
        }
        return super.isPermissionRequestAllowed();
    }

    @Override
    public void selectImagesWithCallback(List<ImageEntity> imageList, BaseActivity.DoneCallback callback) {
        // Overridden so a lone privacy album skips the picker, unlike the base version.
        pickImagesWithCheck(imageList, false, callback);
    }

    @Override
    public void showSystemUi() {
        super.showSystemUi();
        View rootView = findViewById(ViewIds.rootView);
        if (rootView != null) {
            rootView.setBackgroundColor(getResources().getColor(ColorIds.systemUiShown));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Flags are reapplied each time focus returns, because other windows can reset them.
            updateSystemUiFlags();

            if (this.overlaysHidden) {
                this.overlaysHidden = false;
                // 恢复覆盖层显示
                this.setOverlayVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideSystemUi() {
        super.hideSystemUi();
        View rootView = findViewById(ViewIds.rootView);
        if (rootView != null) {
            rootView.setBackgroundColor(getResources().getColor(ColorIds.systemUiHidden));
        }
    }
}
