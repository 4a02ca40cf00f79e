/*
 * Base for the gallery's screens. It wraps the context for the locale and sets up activity
 * tracking and window helpers before creation. Once views exist, it fits the toolbar, asks for
 * storage or media permissions and applies the current theme to the status and navigation bars. It
 * tracks open dialogs so onDestroy can dismiss them. Image moves go through
 * PrivacyManager.moveWithPrivacy, whose completion lambdas update albums and then fire a
 * DoneCallback. A move parked with setPendingImages is resumed on the next onResume, and
 * subclasses turn behaviour on or off through small overridable hooks.
 */
package com.prisario.gallery.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import ui.BaseAlertDialog;
import ui.BaseThemedDialog;

import callbacks.ActivityCallbacks;

import colortheme.ColorTheme;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.permission.SettingsDialog;

import customdialog.CustomDialog;

import data.GroupRepository;

import dialog.DialogBuilders;
import dialog.GroupPickerDialog;
import dialog.GroupSelectDialog;
import dialog.InputDialog;

import dialogconfig.DefaultDialogOptions;
import dialogconfig.DialogConfig;

import event.ConfigurationEvent;
import org.greenrobot.eventbus.EventBus;

import data.ImageManager;

import java.util.ArrayList;
import java.util.List;

import locale.LocaleHelper;

import lock.PrivacyLauncher;

import data.MediaRepository;

import menu.ActionItem;

import permission.PermissionHelper;
import permission.PermissionRequest;

import privacy.PrivacyManager;

import res.RequestIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import storage.AllFilesAccess;

import app.ui.DialogFactory;
import uikit.ThemeStyleHelper;

import theme.Theme;
import theme.ThemeListener;
import theme.ThemeManager;

import util.AccreditUtils;
import util.ActivityStack;
import toast.ToastUtils;
import util.WindowUtils;

import app.applock.AppVariantDetector;

public abstract class BaseActivity extends BActivity implements PermissionHelper.Callbacks, ThemeListener, ActivityCallbacks {
    /**
     * Requested by requestCameraPermission.
     */
    public static final String[] cameraPermissions = new String[]{"android.permission.CAMERA"};
    /**
     * getRequiredPermissions returns one of this array and the next two, depending on the device
     * API level and the app's target SDK.
     */
    private static final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] storageLocationPermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_MEDIA_LOCATION"};
    private static final String[] mediaPermissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.ACCESS_MEDIA_LOCATION"};
    /**
     * The context as passed in, kept before LocaleHelper wraps it for the superclass.
     */
    public Context attachedContext;
    public int layoutRes;
    protected GroupPickerDialog currentDialog;
    InputDialog inputDialog;
    private List<ImageEntity> pendingImages;
    private PrivacyManager.ResumeCallback pendingCallback;
    /**
     * Static, so it is shared by all instances and rewritten on each onPreCreate. It stays 0 until
     * some activity has been created, and then getRequiredPermissions never picks the media set.
     */
    private static int targetSdkVersion;
    /**
     * Set by moveImagesToGroup and selectImagesWithCallback and read when a single-group move
     * finishes. A later call replaces it before an earlier move reports back.
     */
    private BaseActivity.DoneCallback doneCallback;
    private boolean navigationEnabled = true;
    /**
     * Both dialog lists are created on the first add, so they stay null until a dialog registers
     * itself.
     */
    private List<BaseAlertDialog> groupDialogs;
    private List<BaseThemedDialog> customDialogs;
    /**
     * Set when overlays are hidden for an all-files access request, and cleared when the window
     * regains focus in BaseGalleryActivity.
     */
    protected boolean overlaysHidden;
    /**
     * Both overlay views are looked up on first use in setOverlayVisibility and cached.
     */
    protected View firstOverlayView;
    protected View secondOverlayView;

    @Override
    protected void attachBaseContext(Context newBase) {
        this.attachedContext = newBase;
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        // Read later by the static getRequiredPermissions, which has no activity to ask.
        targetSdkVersion = getApplicationInfo().targetSdkVersion;
        LocaleHelper.onActivityCreate(this, savedInstanceState);
        ActivityStack.getInstance().init(getApplication());
        WindowUtils.init(this);
        // onDestroy unregisters under the same hook, so an override must return the same value at
        // both points.
        if (shouldRegisterEvents()) {
            EventBus.getDefault().register(this);
        }
        super.onPreCreate(savedInstanceState);
    }

    protected boolean shouldRegisterEvents() {
        return false;
    }


    @Override
    protected boolean isActionBarHidden() {
        return true;
    }

    public int getThemeColor() {
        Theme theme = ThemeManager.getInstance().getTheme();
        // The current theme must be a ColorTheme, or this cast throws ClassCastException.
        return ((ColorTheme) theme).getNavigationBarColor();
    }

    public boolean isSystemBarsLight() {
        // True only when getBuildVariant returns 1 and ThemeStyleHelper reports dark mode. It
        // drives isLightStatusBar and the flag choice in hideSystemUi and showSystemUi.
        int variant = AppVariantDetector.getBuildVariant(this);
        if (variant != 1) {
            return false;
        }
        return ThemeStyleHelper.isDarkMode();
    }

    @Override
    public boolean isLightStatusBar() {
        return isSystemBarsLight();
    }

    @Override
    public boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void onThemeUpdated(Theme newTheme) {
        applyTheme();
    }

    protected boolean shouldRegisterThemeListener() {
        return true;
    }

    @Override
    protected void onViewInit() {
        super.onViewInit();
        // The toolbar is optional: with no content view, or no view with that id, no status bar
        // fitting is done.
        if (contentView != null) {
            View toolbar = contentView.findViewById(ViewIds.toolbar);
            if (toolbar != null) {
                AccreditUtils.fitStatusBar(toolbar);
            }
        }
        if (!ActivityStack.getInstance().isActive()) {
            ActivityStack.getInstance().setActive(true);
        }
        // Runs on every view init, but requestStoragePermission returns early when access is
        // already granted.
        requestStoragePermission();
        if (shouldRegisterThemeListener()) {
            ThemeManager.getInstance().addListener(this);
        }
        // Applies the current theme at once rather than waiting for a change to reach the
        // listener.
        onThemeUpdated(ThemeManager.getInstance().getTheme());
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * This hook and the next five return null here, meaning no items; subclasses override the ones
     * they use.
     */
    public List<ActionItem> getTopItems() {
        return null;
    }

    public List<ActionItem> getBottomItems() {
        return null;
    }

    public List<ActionItem> getFloatingItems() {
        return null;
    }


    public List<ActionItem> getPopupItems() {
        return null;
    }

    public List<ActionItem> getSheetItems() {
        return null;
    }

    public List<ActionItem> getMenuItems() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2 and 3 always reload, code 4 reloads only on RESULT_OK, and code 1 only checks
        // for changes. Any other code, or 4 with another result, does nothing; for example, (4,
        // RESULT_CANCELED) falls to the code-1 test and returns.
        if (requestCode != 3 && requestCode != 2 && (requestCode != 4 || resultCode != Activity.RESULT_OK)) {
            if (requestCode == 1) {
                MediaRepository.getInstance().checkChanges();
                return;
            }
            return;
        }
        MediaRepository.getInstance().reload();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Posts the new configuration before the locale update and super run, so subscribers see
        // the event first.
        EventBus.getDefault().post(ConfigurationEvent.fromConfiguration(newConfig));
        LocaleHelper.updateActivityConfiguration(this, newConfig);
        super.onConfigurationChanged(newConfig);
        // The group picker is dismissed on any configuration change; an exception from dismiss is
        // ignored.
        if (currentDialog != null) {
            try {
                currentDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        LocaleHelper.onActivityDestroy(this);
        // Unregisters under the same hooks used for registering, then closes tracked dialogs
        // before super tears the activity down.
        if (shouldRegisterEvents()) {
            EventBus.getDefault().unregister(this);
        }
        if (shouldRegisterThemeListener()) {
            ThemeManager.getInstance().removeListener(this);
        }
        dismissDialogs();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded with this activity as the PermissionHelper.Callbacks receiver.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Denial is ignored here; subclasses may override.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    protected void onResume() {
        LocaleHelper.onActivityResume(this);
        super.onResume();
        // A parked move is resumed on a copy of the list only when it is non-empty and privacy is
        // enabled; otherwise its callback is dropped. pendingImages is cleared in either case, so
        // a parked move is tried at most once.
        if (pendingImages != null && !pendingImages.isEmpty() && PrivacyManager.isPrivacyEnabled()) {
            PrivacyManager.resumePendingMove(this, new ArrayList<>(pendingImages), pendingCallback);
        } else {
            pendingCallback = null;
        }
        pendingImages = null;
    }


    public static String[] getRequiredPermissions() {
        // Examples: an API 33 device with target SDK 33 gets the media set. The same device with
        // target SDK 30 gets storage plus media location, because it is at least API 30. An API 29
        // device gets the two storage permissions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU
                ? mediaPermissions
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? storageLocationPermissions
                        : storagePermissions;
    }

    protected boolean isPermissionRequestAllowed() {
        return true;
    }

    protected void requestStoragePermission() {
        // On API 30 and up, all-files access counts as enough and no runtime permission is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && AllFilesAccess.isGranted()) {
            return;
        }
        if (PermissionHelper.hasPermissions(this, getRequiredPermissions())) {
            return;
        }
        // Subclasses can veto the request; BaseGalleryActivity does so when the first group is the
        // privacy album.
        if (isPermissionRequestAllowed()) {
            // Request code 2000 is the one showPermissionSettingsDialog responds to.
            PermissionHelper.requestPermissions(
                    new PermissionRequest.Builder(this, 2000, getRequiredPermissions())
                            .setDialog(DialogBuilders.create(this))
                            .build()
            );
        }
    }

    @Override
    public void showPermissionSettingsDialog(int requestCode, List<String> perms) {
        // Only the storage request (code 2000) gets a settings dialog; other codes are ignored.
        if (requestCode == 2000) {
            DialogConfig config;
            // With the custom style on, the dialog can be cancelled by back or by an outside
            // touch; the default options set neither.
            if (DialogFactory.customStyle) {
                config = new DefaultDialogOptions(this)
                        .setStyle(DialogFactory.getStyle())
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
            } else {
                config = new DefaultDialogOptions(this);
            }
            CustomDialog.Builder builder = DialogBuilders.create(this, config);
            SettingsDialog request = new SettingsDialog.Builder(this)
                    .setDialog(builder)
                    .setRequestCode(requestCode)
                    .build();
            // The message is set on the same builder the SettingsDialog holds, before either
            // dialog is shown.
            builder.message = getResources().getString(StringIds.storageRationale);
            DialogFactory.show(this, builder, config, RequestIds.permissionDialog);
            request.show();
        }
    }

    public void applyTheme() {
        // isActionBarHidden returns true here, so bars are themed unless a subclass overrides it.
        if (isActionBarHidden()) {
            AccreditUtils.setLightStatusBar(this, ThemeManager.getInstance().getTheme().useLightStatusBar());
            ColorTheme theme = (ColorTheme) ThemeManager.getInstance().getTheme();
            setNavigationBarColor(getThemeColor(), theme.isLightNavigationBar());
        }
    }

    public void setNavigationBarColor(int color, boolean usesLightSystemBars) {
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR is available from API 26. Below that,
        // neither the color nor the flag is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(color);
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(usesLightSystemBars
                    ? (flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                    : (flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
            );
        }
    }

    /**
     * Called from onDestroy, and usable whenever all tracked dialogs must close.
     */
    public void dismissDialogs() {
        // 关闭分组对话框
        // A copy, since each dismiss removes its dialog from the list.
        List<BaseAlertDialog> groupDialogCopy = groupDialogs == null ? null : new ArrayList<>(groupDialogs);
        if (groupDialogCopy != null) {
            for (BaseAlertDialog dialog : groupDialogCopy) {
                dialog.dismiss();
            }
        }
        // 关闭自定义对话框
        List<BaseThemedDialog> customDialogList = customDialogs;
        if (customDialogList != null) {
            for (BaseThemedDialog dialog : customDialogList) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Removing tolerates a list that was never created.
     */
    public void removeCustomDialog(BaseThemedDialog dialog) {
        if (customDialogs != null) {
            customDialogs.remove(dialog);
        }
    }

    public void addCustomDialog(BaseThemedDialog dialog) {
        if (customDialogs == null) {
            customDialogs = new ArrayList<BaseThemedDialog>();
        }
        customDialogs.add(dialog);
    }

    public void removeGroupDialog(BaseAlertDialog dialog) {
        if (groupDialogs != null) {
            groupDialogs.remove(dialog);
        }
    }

    public void addGroupDialog(BaseAlertDialog dialog) {
        if (groupDialogs == null) {
            groupDialogs = new ArrayList<BaseAlertDialog>();
        }
        groupDialogs.add(dialog);
    }

    public boolean isNavigationEnabled() {
        return navigationEnabled;
    }

    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
    }

    public void onImageChanged(ImageEntity image) {
    }

    /**
     * The callback goes into the shared field, not the lambda. On success, a new group also
     * triggers ImageManager.moveToAlbum with the name, and the stored callback then fires. On
     * failure nothing is called.
     */
    public void moveImagesToGroup(String albumName, List<ImageEntity> imageList, boolean isNewGroup, BaseActivity.DoneCallback callback) {
        doneCallback = callback;
        PrivacyManager.moveWithPrivacy(this, imageList, albumName, success -> onMoveConfirmed(isNewGroup, albumName, success));
    }

    private void onMoveConfirmed(boolean isNewGroup, String albumName, boolean success) {
        if (success) {
            if (isNewGroup) {
                ImageManager.getInstance().moveToAlbum(albumName);
            }
            if (doneCallback != null) {
                doneCallback.onCompleted();
            }
        }
    }

    /**
     * Unlike moveImagesToGroup, the callback is captured by the lambda, so it does not touch the
     * shared field. No album name is passed.
     */
    public void moveImagesToGroups(List<GroupEntity> groups, List<ImageEntity> imageList, BaseActivity.DoneCallback callback) {
        PrivacyManager.moveWithPrivacy(this, imageList, null, success -> afterGroupUpdate(groups, callback, success));
    }

    /**
     * Runs after addImagesToGroups; on success it updates the groups' images and then fires the
     * callback.
     */
    private static void afterGroupRemove(List groups, BaseActivity.DoneCallback callback, boolean success) {
        if (success) {
            ImageManager.getInstance().updateImages(groups);
            if (callback != null) {
                callback.onCompleted();
            }
        }
    }

    public void addImagesToGroups(List<GroupEntity> groups, List<ImageEntity> imageList, BaseActivity.DoneCallback callback) {
        // Each image is aimed back at its own bucket; images in the privacy album get the
        // localized privacy album name instead of their bucket name.
        for (ImageEntity item : imageList) {
            item.setTargetAlbumName(item.getBucketId() == MediaRepository.PRIVACY_ALBUM_ID ? getString(StringIds.privacyAlbumName) : item.getBucketName());
        }
        PrivacyManager.moveWithPrivacy(this, imageList, null, success -> afterGroupRemove(groups, callback, success));
    }

    public void selectImages(List<ImageEntity> imageList) {
        selectImagesWithCallback(imageList, null);
    }

    public void selectImagesWithCallback(List<ImageEntity> imageList, BaseActivity.DoneCallback callback) {
        doneCallback = callback;
        List<GroupEntity> groups = GroupRepository.groups;
        // With no groups there is nothing to pick, so the images move at once with a null album
        // name.
        if (groups == null || groups.isEmpty()) {
            moveImagesToGroup(null, imageList, false, callback);
        } else {
            showGroupSelectDialog(imageList, callback);
        }
    }

    /**
     * Prompts for a new album name with the same checks as AlbumNameInputListener. A valid name
     * starts AddPrivacyActivity with that name instead of moving images.
     */
    public void showCreateAlbumDialog() {
        InputDialog dialog = new InputDialog(
                this,
                InputDialog.MODE_CREATE,
                new InputDialog.Listener() {

                    @Override
                    public void initNameInput(EditText nameInput) {
                        String defaultName = GroupRepository.defaultGroupName(
                                BaseActivity.this,
                                GroupRepository.groups
                        );
                        nameInput.setText(defaultName);
                        nameInput.setHint(StringIds.albumNameHint);
                    }

                    @Override
                    public void onNameConfirmed(Dialog dialog, String rawName) {
                        String trimmedName = rawName.trim();

                        // 名称为空
                        if (TextUtils.isEmpty(trimmedName)) {
                            ToastUtils.show(
                                    BaseActivity.this,
                                    StringIds.albumNameHint
                            );
                            return;
                        }

                        // 名称已存在
                        boolean exists = GroupRepository.nameExists(
                                trimmedName,
                                GroupRepository.groups
                        );

                        if (exists) {
                            ToastUtils.show(
                                    BaseActivity.this,
                                    StringIds.albumNameExists
                            );
                            return;
                        }

                        dialog.dismiss();
                        // Passes the trimmed name, the form the checks above use.
                        AddPrivacyActivity.startWithAlbumName(
                                BaseActivity.this,
                                trimmedName
                        );
                    }
                }
        );

        // Stored in the same field GroupSelectCallback writes, so it holds whichever input dialog
        // was opened last.
        inputDialog = dialog;

        // A failure to show the dialog is swallowed.
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void requestCameraPermission() {
        String[] perms = cameraPermissions;
        // With the camera permission already held, privacy setup opens directly; otherwise a
        // rationale dialog goes with request code 1999.
        if (PermissionHelper.hasPermissions(this, perms)) {
            PrivacyManager.openPrivacySetup(this);
            return;
        }

        // no permission
        CustomDialog.Builder builder = DialogBuilders.create(this);
        builder.message = getString(StringIds.cameraRationale);

        PermissionRequest request = new PermissionRequest.Builder(this, 1999, perms)
                .setDialog(builder)
                .build();

        PermissionHelper.requestPermissions(request);
    }

    /**
     * Fired only after a move reports success.
     */
    public interface DoneCallback {
        void onCompleted();
    }

    private static void afterGroupUpdate(List groups, BaseActivity.DoneCallback callback, boolean success) {
        if (success) {
            ImageManager.getInstance().updateImages(groups);
            if (callback != null) {
                callback.onCompleted();
            }
        }
    }

    protected boolean isTopActivity() {
        return ActivityStack.getInstance().getTopActivity() == this;
    }

    public void showPrivacyLock() {
        // The lock opens only for the screen on top of the activity stack and only when privacy is
        // enabled.
        if (!isTopActivity() || !PrivacyManager.isPrivacyEnabled()) {
            return;
        }
        PrivacyLauncher.launch(this);
    }

    /**
     * Consumed and cleared by the next onResume.
     */
    public void setPendingImages(List<ImageEntity> images, PrivacyManager.ResumeCallback callback) {
        pendingImages = images;
        pendingCallback = callback;
    }

    public void hideSystemUi() {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // When isSystemBarsLight is true, only the status bar is hidden. Otherwise the navigation
        // bar is hidden too, with sticky immersive mode.
        if (isSystemBarsLight()) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decor.setSystemUiVisibility(flags);
    }

    public void showSystemUi() {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Clears the same flag set hideSystemUi adds in each branch, so the two calls undo each
        // other.
        if (isSystemBarsLight()) {
            flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            flags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decor.setSystemUiVisibility(flags);
    }

    public void showGroupSelectDialog(List<ImageEntity> images, BaseActivity.DoneCallback callback) {
        // Kept in currentDialog so onConfigurationChanged can dismiss it.
        currentDialog = new GroupSelectDialog(
                this,
                GroupRepository.groups,
                new GroupSelectCallback(this, images, callback)
        );
        currentDialog.show();
    }

    @Override
    public void setOverlayVisibility(int visibility) {
        if (firstOverlayView == null && contentView != null) {
            firstOverlayView = contentView.findViewById(ViewIds.firstOverlay);
        }
        if (secondOverlayView == null && contentView != null) {
            secondOverlayView = contentView.findViewById(ViewIds.secondOverlay);
        }
        // The second overlay takes the opposite state. VISIBLE shows the first and sets the second
        // to GONE; INVISIBLE or GONE hides the first and makes the second VISIBLE.
        boolean showFirst = visibility == View.VISIBLE;
        if (firstOverlayView != null) {
            firstOverlayView.setVisibility(visibility);
        }
        if (secondOverlayView != null) {
            secondOverlayView.setVisibility(showFirst ? View.GONE : View.VISIBLE);
        }
    }
}
