/*
 * Shows the device's videos through one page object that sits in the content container. The page
 * is either grouped or a flat list, chosen from `Settings` and swapped when the view-mode option
 * changes. The activity forwards menu items, sheet, top and bottom item lists, preview lists and
 * select-mode exits to the current page. When a preview is shown, the page's header view is moved
 * into the flipper's preview container. Launching goes through a permission request first.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import privacy.VideoGroupPage;
import privacy.VideoListPage;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import util.ImageActions;
import util.Settings;

import java.util.List;

import util.ActivityStack;

import app.ids.LayoutIds2;
import app.ids.StringIds;
import app.ids.ViewIds;

import p7.SettingActivity;

import app.dialog2.OptionDialog;
import app.dialog2.SortDialog;
import app.dialog2.VideoOptionDialog;

import dialog.ChoiceDialog;

import permission.PermissionHelper;

import org.greenrobot.eventbus.EventBus;
import x7.ResumeEvent;

public class VideoAlbumActivity extends BasePreviewActivity implements View.OnClickListener, menu.MenuPopup.OnMenuItemClickListener {

    private ViewFlipper viewFlipper;
    private ViewGroup previewContainer;
    private ViewGroup contentContainer;
    private TextView countView;
    /**
     * Only one page is alive at a time. `switchMode` destroys the previous page before creating
     * the next, and `onDestroy` destroys the last one.
     */
    private privacy.BaseVideoPage videoPage;

    /**
     * `VideoAlbumActivity` starts only from the callback that `PermissionHelper.request` runs.
     */
    public static void launchChecked(BaseActivity activity) {
        PermissionHelper.request(activity, () -> launchSelf(activity));
    }

    private static void launchSelf(BaseActivity activity) {
        AndroidUtil.start(activity, VideoAlbumActivity.class);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        viewFlipper = findViewById(ViewIds.view_flipper);
        findViewById(ViewIds.back).setOnClickListener(this);
        ((TextView) findViewById(ViewIds.album_title)).setText(StringIds.videos);
        countView = findViewById(ViewIds.album_count);
        findViewById(ViewIds.menu).setOnClickListener(this);
        findViewById(ViewIds.search).setOnClickListener(this);
        previewContainer = viewFlipper.findViewById(ViewIds.preview_container);
        contentContainer = findViewById(ViewIds.content_container);
        switchMode(Settings.getInstance().isVideoAlbumGrouped());
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds2.activity_video_album;
    }

    /**
     * Back is handled in order: first the preview, then select mode, then closing. If this is the
     * only activity on the stack, the app's launch intent is started first. Any exception from
     * that is printed, and the screen still closes.
     */
    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.handleBackPressed())
            return;
        if (videoPage != null && videoPage.exitSelectMode())
            return;
        if (ActivityStack.getInstance().getCount() <= 1) {
            try {
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.menu) {
            new menu.SelectMenuPopup(this, this).show(v);
        } else if (id == ViewIds.search) {
            openSearch();
        } else if (id == ViewIds.back) {
            onBackPressed();
        }
    }

    @Override
    protected boolean shouldRegisterEvents() {
        // The bus refuses a subscriber without handlers; the pages register themselves.
        return false;
    }

    /**
     * These four item lists are null while no page exists. Otherwise they come from the current
     * page.
     */
    @Override
    public List<menu.ActionItem> getSheetItems() {
        return videoPage == null ? null : videoPage.getSheetItems();
    }

    @Override
    public List<menu.ActionItem> getTopItems() {
        return videoPage == null ? null : videoPage.getTopItems();
    }

    @Override
    public List<menu.ActionItem> getBottomItems() {
        return videoPage == null ? null : videoPage.getBottomItems();
    }

    @Override
    public List<menu.ActionItem> getMenuItems() {
        return videoPage == null ? null : videoPage.getMenuItems();
    }


    /**
     * The sort dialog works on files when the list page is active and on albums otherwise. The
     * view-mode callbacks read the grouped flag and store it, then switch the page at once. Items
     * not handled here go to the current page.
     */
    @Override
    public void onMenuItemClick(menu.ActionItem item, View anchor) {
        if (item.getTitleId() == StringIds.sort) {
            int type = !(videoPage instanceof VideoListPage) ? SortDialog.TYPE_ALBUMS : SortDialog.TYPE_FILES;
            new SortDialog(this, type).show();
        } else if (item.getTitleId() == StringIds.operation) {
            ImageActions.showOperationDialog(this);
        } else if (item.getTitleId() == StringIds.settings) {
            SettingActivity.open(this);
        } else if (item.getTitleId() == StringIds.menu_header) {
            // 此项无需处理
        } else if (item.getTitleId() == StringIds.view_mode) {
            VideoOptionDialog videoAlbumPopup = new VideoOptionDialog(this, ChoiceDialog.STYLE_BOTTOM, new OptionDialog.Callback() {
                @Override
                public boolean getValue() {
                    return Settings.getInstance().isVideoAlbumGrouped();
                }

                @Override
                public void setValue(boolean value) {
                    Settings.getInstance().setVideoAlbumGrouped(value);
                    switchMode(value);
                }
            });
            videoAlbumPopup.show();
        } else if (videoPage != null) {
            videoPage.onMenuItemClick(item, anchor);
        }

    }

    /**
     * Does nothing until `initView` has looked up `countView`.
     */
    public void updateCount(int count) {
        if (countView != null)
            countView.setText(getString(StringIds.video_count_format, count));
    }

    /**
     * Needs a page. Its header view is moved into the cleared preview container, and flipper child
     * 1 shows it; child 0 is the normal content.
     */
    public void setPreviewShown(boolean shown) {
        if (shown) {
            View view = videoPage.getHeaderView();
            previewContainer.removeAllViews();
            previewContainer.addView(view);
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Only a successful result for request code 6 or 8 makes the page leave select mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 6 || requestCode == 8) {
                if (videoPage != null) {
                    videoPage.exitSelectMode();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (videoPage != null) {
            videoPage.destroy();
        }
        super.onDestroy();
    }

    /**
     * A `ResumeEvent` is posted on every resume, for the pages that registered on the bus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(ResumeEvent.create());
    }

    /**
     * The old page is destroyed before the new one attaches to the same container.
     */
    public void switchMode(boolean grouped) {
        if (videoPage != null) {
            videoPage.destroy();
        }
        videoPage = grouped ? new VideoGroupPage(this) : new VideoListPage(this);
        videoPage.attach(contentContainer);
    }

    /**
     * Replaces the inherited `previewList` with the page's list for the changed image. Nothing
     * happens while no page exists.
     */
    @Override
    public void onImageChanged(ImageEntity imageEntity) {
        if (videoPage != null) {
            previewList = videoPage.getPreviewList(imageEntity);
        }
    }
}
