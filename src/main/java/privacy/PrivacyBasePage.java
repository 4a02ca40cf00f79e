/*
 * Builds and drives the shared views of a vault page: a selection toolbar, a refreshable grid with
 * an empty view, a security tip, an add button, a bottom action bar and a retrieve tip. The
 * constructor inflates all of these before calling the subclass's initContent. Two listeners, one
 * for image selection and one for folder selection, recompute the count, the select-all state and
 * the bottom bar from the subclass's selector and selection manager. A background scan finds vault
 * files the ImageManager does not list and shows the retrieve tip. Exporting those files clears
 * the loadingPrivacy flag that blocks further scans. Clicks and menu items lead to dialogs, image
 * actions or other activities.
 */
package privacy;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SecuritySettingActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.prisario.lock.activity.VaultActivity;
import com.lb.library.AndroidUtil;

import util.Constants;
import util.ImageActions;
import util.Settings;
import util.ThemeDrawables;

import app.applock.AppVariantDetector;
import dialog.ChoiceDialog;
import dialog.ColumnsDialog;
import app.dialog2.ExportProgressDialog;
import dialog.FolderSortDialog;
import dialog.InputDialog;
import app.dialog2.SortDialog;
import dialog.UnhideConfirmDialog;
import dialog.ViewAsDialog;

import event.FolderRenamedEvent;
import event.ViewModeChangedEvent;

import java.util.ArrayList;
import java.util.List;

import util.CollectionUtils;
import toast.ToastUtils;

import listener.OnViewSizeChangeListener;

import locker.app.safe.applocker.R;

import intent.IntentUtils;

import menu.SelectMenuPopup;

import scan.ScanManager;

import data.GroupRepository;
import selection.GroupSelector;
import selection.SelectionManager;

/**
 * Base page for the privacy vault. Subclasses supply the selection state (getSelector,
 * getSelectionManager, getCheckedItems and the group lists), and this class keeps the title bar,
 * bottom bar and retrieve tip in step with it.
 */
public abstract class PrivacyBasePage extends BasePage {

    protected AutoRefreshLayout swipeRefreshLayout;
    protected SlidingSelectLayout slidingSelectLayout;
    protected GalleryRecyclerView recyclerView;
    protected List<ImageEntity> imageList;
    protected GridLayoutManager layoutManager;
    protected View emptyView;
    protected View securityTipLayout;
    /**
     * Popups that subclasses may store. On release, onDismiss is called on each one that is
     * non-null.
     */
    protected menu.MenuPopup dismissListener;
    protected View addPrivacyView;
    protected menu.MenuPopup secondDismissListener;
    protected View floatButtonLayout;

    private ColorImageView selectAllView;
    private TextView selectCountView;
    protected View bottomLine;
    protected View bottomOperationLayout;
    protected View renameView;
    protected View bottomOperationMarginLayout;
    protected View advBannerParentLayout;
    protected View retrieveTipLayout;
    protected decoration.SpaceItemDecoration spacingDecoration;

    /**
     * Holds the latest scan result of files not known to the ImageManager. It is created lazily
     * and is what the retrieve button exports.
     */
    protected List<ImageEntity> privacyImages;
    /**
     * True while unretrieved files are pending. It blocks refreshPrivacyImages until a retrieve
     * completes.
     */
    protected boolean loadingPrivacy;

    /**
     * Reacts to image selection: count changes rebuild the selection UI, mode changes swap the
     * normal and select chrome, and a reset is forwarded to the subclass.
     */
    protected SelectionManager.SelectionListener vaultListener = new SelectionManager.SelectionListener() {

        @Override
        public void onSelectCountChanged(int size) {
            updateSelectionUi();

        }

        @Override
        public void onSelectModeChanged(boolean showSelect) {
            // On entering or leaving select mode, the selection bar is zeroed. The security tip
            // shows only outside select mode and only while Constants.showSecurityTip is set. The
            // floating add button is hidden during selection.
            swipeRefreshLayout.setSelectModel(showSelect);
            ((VaultActivity) activity).setSelectModeEnabled(showSelect);
            resetSelectState();
            securityTipLayout.setVisibility(Constants.showSecurityTip && !showSelect ? View.VISIBLE : View.GONE);
            floatButtonLayout.setVisibility(showSelect ? View.GONE : View.VISIBLE);

        }

        @Override
        public void onSelectionReset() {
            onSelectionCleared();
        }
    };

    /**
     * Folder selection shares the count update but, unlike the image listener, only toggles the
     * refresh layout's select model on mode changes.
     */
    protected GroupSelector.Listener folderSelectListener = new GroupSelector.Listener() {

        @Override
        public void onGroupCountChanged(int size) {
            updateSelectionUi();
        }

        @Override
        public void onGroupSelectModeChanged(boolean showSelect) {
            swipeRefreshLayout.setSelectModel(showSelect);
        }
    };

    /**
     * Counts folders and images together. For example, 2 folders plus 3 images shows a count of 5.
     */
    private void updateSelectionUi() {
        int selectFolderSize = CollectionUtils.size(getSelector().getSelectedGroups());
        int selectImageSize = getSelectionManager().getSelected().size();
        int checkedSize = selectFolderSize + selectImageSize;
        selectCountView.setText(activity.getString(R.string.selected_count, checkedSize));
        // Select-all is lit only when every folder group is selected and the number of selected
        // images equals the number of image entries. With 4 folders and 10 images, all 14 must be
        // selected.
        selectAllView.setSelected(selectFolderSize == getFolderGroups().size() && getImageGroups().size() == getSelectionManager().getSelected().size());
        // The bottom bar needs at least one selected folder and a non-empty getCheckedItems, so
        // selecting only loose images leaves it hidden.
        bottomLine.setVisibility(selectFolderSize > 0 && CollectionUtils.size(getCheckedItems()) > 0 ? View.VISIBLE : View.GONE);
        bottomOperationLayout.setVisibility(selectFolderSize > 0 && CollectionUtils.size(getCheckedItems()) > 0 ? View.VISIBLE : View.GONE);
        boolean disable = getSelector().getSelectedGroups().size() == 1
                && (getSelector().getSelectedGroups().get(0).getId() == GroupEntity.ID_PRIVACY_ALBUM);
        // Rename is allowed for at most one folder that is not the vault album, with no images
        // selected.
        renameView.setEnabled(getSelector().getSelectedGroups().size() <= 1
                && !disable && getSelectionManager().getSelected().size() == 0);
        // A disabled rename button is drawn at half opacity rather than hidden.
        renameView.setAlpha(renameView.isEnabled() ? 1 : 0.5f);
    }

    protected abstract List<ImageEntity> getCheckedItems();

    protected abstract void onSelectionCleared();

    private void initTitleLayout() {
        // 选择界面工具栏
        titleView = activity.getLayoutInflater().inflate(R.layout.layout_image_title_operation, null);
        titleView.findViewById(R.id.select_back).setOnClickListener(this);
        selectAllView = titleView.findViewById(R.id.select_all);
        selectAllView.setBackgroundView(titleView.findViewById(R.id.select_all_bg));
        selectAllView.setOnClickListener(this);
        selectCountView = titleView.findViewById(R.id.select_count);
        // 工具栏右侧按钮
        titleView.findViewById(R.id.select_delete).setOnClickListener(this);
        // In select mode the toolbar shows unhide instead of share; share stays reachable from the
        // bottom bar and the menu.
        titleView.findViewById(R.id.select_share).setVisibility(View.GONE);
        titleView.findViewById(R.id.select_unhide).setVisibility(View.VISIBLE);
        titleView.findViewById(R.id.select_unhide).setOnClickListener(this);
        titleView.findViewById(R.id.select_menu).setOnClickListener(this);
        // 页面
        int variant = AppVariantDetector.getBuildVariant(activity);
        // Variants 0 and 2 have their own page layouts; any other value uses the grid layout.
        switch (variant) {
            case 0:
                pageView = activity.getLayoutInflater().inflate(R.layout.layout_privacy_page_item, null);
                break;
            case 2:
                pageView = activity.getLayoutInflater().inflate(R.layout.layout_privacy_page_item_tab, null);
                break;
            default:
                pageView = activity.getLayoutInflater().inflate(R.layout.layout_privacy_page_item_grid, null);
        }
        retrieveTipLayout = pageView.findViewById(R.id.retrieve_tip_layout);
        pageView.findViewById(R.id.retrieve_button).setOnClickListener(this);
        swipeRefreshLayout = pageView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new AutoRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the page data and then starts a new media scan.
                refreshData();
                ScanManager.getInstance().startScan();
            }

        });
        slidingSelectLayout = pageView.findViewById(R.id.sliding_select_layout);
        recyclerView = pageView.findViewById(R.id.recyclerview);
        swipeRefreshLayout.setRefreshTarget(recyclerView);
        // The fixed spacing of 2 sits between grid items. The 16 dp spacing is converted to pixels
        // for the screen density and only kept in spacingDecoration.
        recyclerView.addItemDecoration(new decoration.SpaceItemDecoration(2));
        recyclerView.setFastToppingEnable(true);
        spacingDecoration = new decoration.SpaceItemDecoration(app.util.DensityUtil.dp2px(activity, 16));
        // The list starts hidden; no method in this class makes it visible again.
        recyclerView.setVisibility(View.GONE);
        // 占位
        emptyView = pageView.findViewById(R.id.empty_view);
        emptyView.findViewById(R.id.import_privacy_button).setOnClickListener(this);
        // The empty placeholder is themed as a privacy-type group titled with the privacy string.
        ThemeDrawables.applyEmptyView(emptyView, new GroupEntity(GroupEntity.TYPE_PRIVACY, activity.getString(R.string.privacy)));
        // 安全设置引导
        pageView.findViewById(R.id.close_security_tip).setOnClickListener(this);
        securityTipLayout = pageView.findViewById(R.id.set_security_tip_layout);
        securityTipLayout.setVisibility(Constants.showSecurityTip ? View.VISIBLE : View.GONE);
        securityTipLayout.setOnClickListener(this);
        floatButtonLayout = pageView.findViewById(R.id.float_button_layout);
        addPrivacyView = pageView.findViewById(R.id.add_privacy_view);
        addPrivacyView.setOnClickListener(this);
        // 创建文件夹
        View createFolder = pageView.findViewById(R.id.new_privacy_folder);
        // The new folder button may be absent from the inflated layout variant, so it is wired
        // only when found.
        if (createFolder != null) {
            createFolder.setOnClickListener(this);
        }

        // 底部操作
        bottomLine = pageView.findViewById(R.id.bottom_line);
        bottomOperationLayout = pageView.findViewById(R.id.bottom_operation_layout);
        pageView.findViewById(R.id.bottom_decrypt).setOnClickListener(this);
        pageView.findViewById(R.id.bottom_delete).setOnClickListener(this);
        pageView.findViewById(R.id.bottom_move_to).setOnClickListener(this);
        pageView.findViewById(R.id.bottom_share).setOnClickListener(this);
        renameView = pageView.findViewById(R.id.bottom_rename);
        renameView.setOnClickListener(this);
        renameView.setVisibility(View.VISIBLE);
        bottomOperationMarginLayout = pageView.findViewById(R.id.bottom_operation_margin_layout);
        bottomOperationMarginLayout.setVisibility(View.VISIBLE);
        advBannerParentLayout = pageView.findViewById(R.id.main_adv_banner_parent_layout);
        BannerAdsContainer advBannerLayout = pageView.findViewById(R.id.main_adv_banner_layout);
        if (advBannerLayout != null) {
            advBannerLayout.setOnViewSizeChangeListener(new OnViewSizeChangeListener() {
                @Override
                public void onViewSizeChanged(int width, int height) {
                    // Once the banner reports a non-zero height, the spacer below the bottom bar
                    // is removed so the banner takes that room.
                    if (height > 0) {
                        bottomOperationMarginLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Replaces the list contents rather than the list object, so anything holding privacyImages
     * sees the new items. The retrieve tip is shown only for a non-empty result.
     */
    protected void updatePrivacyList(List<ImageEntity> resultList) {
        if (privacyImages == null) {
            privacyImages = new ArrayList<>();
        }
        privacyImages.clear();
        privacyImages.addAll(resultList);
        retrieveTipLayout.setVisibility(resultList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Any call is ignored while loadingPrivacy is true. That flag is set only after a scan finds
     * something the ImageManager does not know and cleared only when a retrieve finishes, so later
     * refreshes skip scanning until the user retrieves.
     */
    protected void refreshPrivacyImages() {
        if (loadingPrivacy) {
            return;
        }
        // The scan runs on the thread pool so it stays off the UI thread; results come back
        // through runOnUiThread.
        thread.ThreadPool.get().execute(() -> loadPrivacyImages());
    }

    /**
     * When the scan finds nothing, no UI update happens and the retrieve tip keeps its previous
     * state.
     */
    private void loadPrivacyImages() {
        List<ImageEntity> privacyImages = new retrieve.RetrieveScanner(activity).scan();
        if (!privacyImages.isEmpty()) {
            // Example: the scan finds 5 files and 3 are already known, so 2 remain, loadingPrivacy
            // becomes true and the tip shows. If all 5 are known, the list is empty, the flag
            // stays false and the tip is hidden.
            privacyImages.removeAll(data.ImageManager.getInstance().getAllImages());
            loadingPrivacy = !privacyImages.isEmpty();
            activity.runOnUiThread(() -> onPrivacyImagesLoaded(privacyImages));
        }
    }

    private void onPrivacyImagesLoaded(List<ImageEntity> resultList) {
        updatePrivacyList(resultList);
    }

    /**
     * Clears the flag before refreshing, so the next refresh may scan again.
     */
    private void onRetrieveFinished() {
        loadingPrivacy = false;
        refreshData();
    }

    /**
     * Bundles one set of the page's lists: image groups, folder groups, images and unretrieved
     * privacy images.
     */
    static class ContentHolder {
        List<ImageGroupEntity> imageGroups;
        List<GroupEntity> folderGroups;
        List<ImageEntity> images;
        List<ImageEntity> privacyImages;
    }

    /**
     * initTitleLayout must run first because initContent may use the views it creates. initContent
     * runs inside this constructor, before any subclass field initializers have run.
     */
    public PrivacyBasePage(BaseGalleryActivity activity) {
        super(activity);
        initTitleLayout();
        initContent();
    }

    /**
     * Data is reloaded only when the delete action reports success.
     */
    private void onDeleteConfirmed(boolean yes) {
        if (yes) {
            onDataChanged();
        }
    }

    private void onDecryptConfirmed(boolean ok) {
        if (ok) {
            onDataChanged();
        }
    }

    /**
     * Runs the decrypt action on the given items and reloads data only if it reports success.
     */
    private void showDecryptDialog(List<ImageEntity> items, View view) {
        ImageActions.decrypt(activity, items, ok -> {
            onDecryptConfirmed(ok);
        });
    }

    private void moveToPrivacyAlbum() {
        MoveToPrivacyAlbumActivity.openWithImages(activity, getCheckedItems());
    }

    private void onSelectionClick(View v) {
        int id = v.getId();
        // Back is handled before the empty check, so it works even with nothing checked.
        if (id == R.id.select_back) {
            activity.onBackPressed();
            return;
        }

        List<ImageEntity> items = getCheckedItems();
        // Every other action, rename included, needs getCheckedItems to be non-empty; otherwise a
        // toast is shown and nothing happens.
        if (items.isEmpty()) {
            ToastUtils.show(activity, R.string.selected_picture);
            return;
        }
        if (id == R.id.select_delete
                || id == R.id.bottom_delete) {
            ImageActions.delete(activity, items, ok -> {
                onDeleteConfirmed(ok);
            });
        } else if (id == R.id.select_unhide
                || id == R.id.bottom_decrypt) {
            // Unhiding asks for confirmation first; decryption starts only from the dialog's
            // callback.
            new UnhideConfirmDialog(activity, vv -> {
                showDecryptDialog(items, vv);
            }).show();
        } else if (id == R.id.select_menu) {
            new SelectMenuPopup(activity, this).show(v);
        } else if (id == R.id.bottom_move_to) {
            moveToPrivacyAlbum();
        } else if (id == R.id.bottom_share) {
            shareSelected();
        } else if (id == R.id.bottom_rename) {
            // Renames the first selected folder. The button is enabled only in the cases checked
            // by updateSelectionUi.
            renameFolder(getSelector().getSelectedGroups().get(0));
        }
    }

    /**
     * Builds a fresh SelectionManager holding the checked and selected images, and passes it with
     * the full imageList to the share screen.
     */
    private void shareSelected() {
        List<ImageEntity> imageEntityList = getCheckedItems();
        SelectionManager sm = new SelectionManager();
        sm.setCheckedItems(imageEntityList);
        sm.setSelectedImages(getSelectedImages());
        ShareActivity.openShare(activity, imageList, sm);
    }

    protected abstract List<ImageEntity> getSelectedImages();

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any action runs.
        if (ThemeDrawables.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.retrieve_button) {
            // Exports the pending privacy images. When the export finishes, onRetrieveFinished
            // lifts the scan block and reloads.
            new ExportProgressDialog(activity, () -> {
                onRetrieveFinished();
            }).startExport(privacyImages);
        } else if (id == R.id.close_security_tip) {
            // Hides the tip for the rest of the session through the static flag, and records one
            // more close in Settings.
            Constants.showSecurityTip = false;
            int n = Settings.getInstance().getSecurityTipCloseCount() + 1;
            Settings.getInstance().setSecurityTipCloseCount(n);
            securityTipLayout.setVisibility(View.GONE);
        } else if (id == R.id.set_security_tip_layout) {
            IntentUtils.openSecuritySetting(activity);
        } else if (id == R.id.add_privacy_view
                || id == R.id.import_privacy_button) {
            AddPrivacyActivity.startWithAlbumName(activity, "");
        } else if (id == R.id.select_all) {
            // A lit select-all means everything is selected, so a tap passes the opposite state to
            // clear or select all.
            selectAll(!v.isSelected());
        } else if (id == R.id.new_privacy_folder) {
            if (BaseGalleryActivity.checkAndRequestPermission(activity)) {
                return;
            }
            activity.showCreateAlbumDialog();
        } else {
            onSelectionClick(v);
        }
    }

    protected abstract void selectAll(boolean selectAll);

    protected abstract void initContent();

    @Override
    public void onMenuItemClick(menu.ActionItem item, View view) {
        //menu select
        if (item.getId() == R.string.new_privacy_folder) {
            activity.showCreateAlbumDialog();

        } else if (item.getId() == R.string.select) {
            // With no image groups and no folder groups, a toast is shown instead of the
            // slideshow.
            if (getImageGroups().size() == 0 && getFolderGroups().size() == 0) {
                ToastUtils.show(activity, R.string.not_play_slide);
                return;
            }
            playSlideShow();
        } else if (item.getId() == R.string.view_as) {
            new ViewAsDialog(activity, ChoiceDialog.STYLE_CENTER, new ChoiceDialog.Callback() {
                @Override
                public boolean isChecked() {
                    // The dialog shows large as checked only when the stored view mode is
                    // VIEW_MODE_LARGE.
                    return Settings.getInstance().getViewMode() == Constants.VIEW_MODE_LARGE;
                }

                @Override
                public void onChecked(boolean selectBig) {
                    // The mode is stored and the event posted only when the choice differs from
                    // the current mode, so choosing the same size does nothing.
                    if (selectBig && Settings.getInstance().getViewMode() != Constants.VIEW_MODE_LARGE) {
                        Settings.getInstance().setViewMode(Constants.VIEW_MODE_LARGE);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ViewModeChangedEvent());
                    }
                    if (!selectBig && Settings.getInstance().getViewMode() != Constants.VIEW_MODE_SMALL) {
                        Settings.getInstance().setViewMode(Constants.VIEW_MODE_SMALL);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ViewModeChangedEvent());
                    }
                }

            }).show();
        } else if (item.getId() == R.string.sort_by) {
            // PrivacyImagePage gets the file sort dialog; every other subclass gets the album
            // sort.
            new SortDialog(activity, !(this instanceof PrivacyImagePage) ? SortDialog.TYPE_ALBUMS : SortDialog.TYPE_FILES).show();
        } else if (item.getId() == R.string.folder_sort_by) {
            new FolderSortDialog(activity).show();
        } else if (item.getId() == R.string.display_columns) {
            new ColumnsDialog(activity, ChoiceDialog.STYLE_CENTER).show();
        } else if (item.getId() == R.string.play_slide_show) {
            // The slideshow needs a non-empty imageList. It is started through the activity, which
            // must be a BasePreviewActivity.
            if (imageList == null || imageList.size() == 0) {
                ToastUtils.show(activity, R.string.not_play_slide);
            } else {
                ((BasePreviewActivity) activity).updatePreviewList(imageList, null);
            }
        } else if (item.getId() == R.string.main_rename) {
            renameFolder(getSelector().getSelectedGroups().get(0));
        } else if (item.getId() == R.string.move_to_folder) {
            moveToPrivacyAlbum();
        } else if (item.getId() == R.string.main_share) {
            shareSelected();
        } else if (item.getId() == R.string.set_up_photos) {
            List<ImageEntity> list = getSelectedImages();
            // Only the first selected image is used by the set-as action.
            ImageActions.setAs(activity, list.get(0));
        } else if (item.getId() == R.string.security_settings) {
            AndroidUtil.start(activity, SecuritySettingActivity.class);
        }

    }

    protected abstract GroupSelector getSelector();

    protected abstract SelectionManager getSelectionManager();

    protected abstract List<GroupEntity> getFolderGroups();

    protected abstract List<ImageEntity> getImageGroups();

    /**
     * Loads the folder's images by bucket name before the dialog opens; the confirm callback
     * renames those images. Any exception while building or showing the dialog is swallowed, so
     * nothing appears.
     */
    public void renameFolder(GroupEntity entity) {
        try {
            List<ImageEntity> images = data.ImageManager.getInstance().getImagesByBucket(entity.getBucketName());
            InputDialog dialog = new InputDialog(activity, InputDialog.MODE_RENAME, new InputDialog.Listener() {
                @Override
                public void onNameConfirmed(Dialog dialog, String result) {
                    // Input is trimmed, so "  Trip " becomes "Trip", and blank input is rejected
                    // with a toast.
                    String name = result.trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.show(activity, R.string.new_folder_name);
                        return;
                    }
                    List<GroupEntity> groupList = getFolderGroups();
                    // A name already used by a folder group is rejected. The dialog stays open for
                    // a new try.
                    if (GroupRepository.nameExists(name, groupList)) {
                        ToastUtils.show(activity, R.string.already_exists);
                        return;
                    }
                    dialog.dismiss();
                    // The page reloads, the group is renamed and FolderRenamedEvent is posted only
                    // if renaming the images returns true.
                    if (data.ImageManager.getInstance().renameImages(images, name)) {
                        onDataChanged();
                        data.ImageManager.getInstance().renameGroup(entity, name);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new FolderRenamedEvent());
                    }
                }

                @Override
                public void initNameInput(EditText editText) {
                    // The field starts with the current bucket name so the user can edit it.
                    editText.setText(entity.getBucketName());
                    editText.setHint(R.string.new_folder_name);
                }
            });
            dialog.show();

        } catch (Exception ignore) {

        }
    }

    /**
     * Clears the count, select-all and bottom bar; the rename button's state is left as it was.
     */
    protected void resetSelectState() {
        selectCountView.setText(activity.getString(R.string.selected_count, 0));
        selectAllView.setSelected(false);
        bottomLine.setVisibility(View.GONE);
        bottomOperationLayout.setVisibility(View.GONE);
    }

    public void setBottomVisibility(int visibility) {
        // The bottom bar is changed only while bottomLine is visible, which happens only when a
        // selection has shown it. The banner parent follows the given visibility whenever it
        // exists.
        if (bottomLine.getVisibility() == View.VISIBLE && bottomOperationLayout != null) {
            bottomOperationLayout.setVisibility(visibility);
        }
        if (advBannerParentLayout != null) {
            advBannerParentLayout.setVisibility(visibility);
        }

    }

    protected abstract void playSlideShow();

    @Override
    public void release() {
        // After the base release, any stored popups are told they were dismissed.
        super.release();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (secondDismissListener != null) {
            secondDismissListener.onDismiss();
        }
    }

}
