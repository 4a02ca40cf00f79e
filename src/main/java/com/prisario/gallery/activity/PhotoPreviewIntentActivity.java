/*
 * Shows a swipeable full-screen preview for media opened through an intent's data URI. initViews
 * binds the bars and buttons, then initData hands the activity itself to the thread pool. There,
 * run() resolves the URI, gathers the other images of the same bucket and picks the starting
 * position, then posts the list to the UI thread for setupPager. The entities list and
 * currentIndex are shared by the page callback, the info bar, the action handlers and
 * onDataChange, and currentEntity re-reads the pager position whenever an action needs the shown
 * item.
 */
package com.prisario.gallery.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;

import menu.ActionItem;
import menu.ActionPopup;
import menu.ActionSheet;
import menu.BaseActionMenu;
import menu.FloatingItems;

import util.Constants;
import util.FormatUtil;
import util.ImageActions;
import util.Settings;
import util.ThemeDrawables;

import thread.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import util.AccreditUtils;
import common.FileUtils;
import app.util.ScreenUtils;
import toast.ToastUtils;

import app.ids.ColorIds;
import app.ids.LayoutIds2;
import app.ids.StringIds;
import app.ids.ViewIds;

import adapter.PreviewPagerAdapter;

import helper.ImageLookup;
import helper.IntentHelper;

import ui.StatusBarUtil;

import data.MediaRepository;

import event.DataChangeEvent;

public class PhotoPreviewIntentActivity extends BaseGalleryActivity implements BaseActionMenu.ActionListener, Runnable {

    /**
     * Backing list for the pager; setupPager refills it in place and the adapter gets this same
     * list, so removals in onDataChange show up after notifyDataSetChanged.
     */
    private final ArrayList<ImageEntity> entities = new ArrayList<>();
    /**
     * Position of the shown entry; written by run() on the worker thread before the pager exists,
     * then by the page callback, currentEntity and onDataChange.
     */
    private int currentIndex = 0;
    private PreviewPagerAdapter adapter;
    private Uri dataUri;
    private ViewPager2 viewPager;
    private ViewGroup topBar;
    private ViewGroup infoBar;
    private TextView titleView;
    private ViewGroup bottomBar;
    private TextView sizeView;
    private TextView descriptionView;

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds2.activity_photo_preview;
    }

    @Override
    protected boolean isActionBarHidden() {
        return false;
    }

    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {
        ScreenUtils.adaptScreen(this);
        AccreditUtils.setLightStatusBar(this, false);
        IntentHelper.parse(getIntent());
        StatusBarUtil.setTranslucent(this, true);
        setNavigationBarColor(getResources().getColor(ColorIds.preview_bg), false);
        findViewById(ViewIds.preview_back).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.preview_more).setOnClickListener(this::onStartClick);
        viewPager = findViewById(ViewIds.preview_pager);
        SlideUpLayout slideLayout = findViewById(ViewIds.preview_slide_layout);
        slideLayout.setSlideUpListener(new SlideUpLayout.SlideUpListener() {
            @Override
            public void onDismiss() {
                finish();
            }

            @Override
            public void onShowDetail() {
                ImageEntity entity = currentEntity();
                if (TextUtils.isEmpty(entity.getMimeType())) {
                    return;
                }
                DetailPreviewActivity.start(PhotoPreviewIntentActivity.this, entity);
            }
        });
        topBar = findViewById(ViewIds.preview_top_bar);
        infoBar = findViewById(ViewIds.preview_info_bar);
        // The extra view, extra action and play button start hidden; updateInfo later shows or
        // hides the play button for each entity.
        findViewById(ViewIds.preview_extra_view).setVisibility(View.GONE);
        titleView = findViewById(ViewIds.preview_title);
        bottomBar = findViewById(ViewIds.preview_bottom_bar);
        sizeView = findViewById(ViewIds.preview_size);
        // Size and description views are only switched on here; when the settings are off they
        // keep the visibility the layout gives them.
        if (Settings.getInstance().isShowSize()) {
            sizeView.setVisibility(View.VISIBLE);
        }
        descriptionView = findViewById(ViewIds.preview_description);
        if (Settings.getInstance().isShowDescription()) {
            descriptionView.setVisibility(View.VISIBLE);
        }
        updateTitleVisibility();
        findViewById(ViewIds.preview_extra_action).setVisibility(View.GONE);
        findViewById(ViewIds.preview_edit).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.preview_play).setVisibility(View.GONE);
        findViewById(ViewIds.preview_delete).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.preview_share).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.preview_favorite).setOnClickListener(this::onStartClick);
        // Runs last because initData may end the activity, and the views bound above are used once
        // loading completes.
        initData();
    }

    /**
     * Fills the info bar from currentEntity: the file name taken from the path, a formatted size
     * or blank when the size is 0, the description or blank, and the play button visible only for
     * entries that are neither still images nor GIFs.
     */
    private void updateInfo() {
        // Nothing is shown for a negative index.
        if (entities.size() == 0 || currentIndex <= -1) {
            return;
        }
        ImageEntity entity = currentEntity();
        titleView.setText(FileUtils.getFileName(entity.getPath()));
        if (entity.getSize() != 0) {
            sizeView.setText(FormatUtil.format(entity.getSize()));
        } else {
            sizeView.setText("");
        }
        if (!TextUtils.isEmpty(entity.getDescription())) {
            descriptionView.setText(entity.getDescription());
        } else {
            descriptionView.setText("");
        }
        infoBar.findViewById(ViewIds.preview_play).setVisibility(entity.isImage() || entity.isGif() ? View.GONE : View.VISIBLE);
    }

    private void updateTitleVisibility() {
        // INVISIBLE rather than GONE keeps the title's space in the bar when it is hidden.
        titleView.setVisibility(Settings.getInstance().isShowTitle() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Judges the whole list by its first entry: true only when that entry has a non-zero bucket
     * id, so the action buttons and the more menu are enabled or disabled together.
     */
    private boolean hasImages() {
        return entities != null && entities.size() != 0 && entities.get(0).getBucketId() != 0;
    }

    /**
     * Matches by path string and returns 0 when nothing matches, so an unmatched entity starts at
     * the first page. Example: paths a, b, c and entity path b give 1; path d gives 0.
     */
    private int indexOfEntity(ImageEntity entity, List<ImageEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPath().equals(entity.getPath())) {
                return i;
            }
        }
        return 0;
    }

    private void initData() {
        // A missing data URI ends the activity with a load-failed toast and never starts the
        // worker.
        dataUri = getIntent().getData();
        if (dataUri == null) {
            ToastUtils.show(this, StringIds.load_failed);
            AndroidUtil.end(this);
            return;
        }
        // Runs run() on the pool so the URI lookup and repository queries stay off the UI thread.
        ThreadPool.getInstance().execute(this);
    }

    private void onDataLoaded(List<ImageEntity> result) {
        setupPager(result);
    }

    /**
     * Handles the bottom buttons for the current entity; share and delete get a one-item list,
     * edit and favorite the entity itself.
     */
    private void onActionClick(View view) {
        if (!hasImages()) {
            ToastUtils.show(this, StringIds.not_supported);
            return;
        }

        ImageEntity entity = currentEntity();
        int id = view.getId();
        if (id == ViewIds.preview_share) {
            ArrayList<ImageEntity> temp = new ArrayList<>();
            temp.add(entity);
            ImageActions.share(this, temp);
        } else if (id == ViewIds.preview_edit) {
            ImageActions.edit(this, entity);
        } else if (id == ViewIds.preview_favorite) {
            ImageActions.favorite(this, entity);
        } else if (id == ViewIds.preview_delete) {
            List<ImageEntity> data = new ArrayList<>(1);
            data.add(entity);
            ImageActions.delete(this, data, null);
        }
    }

    private void setupPager(List<ImageEntity> first) {
        // Refills the existing list instead of replacing the field, so every holder of this
        // reference sees the new data.
        entities.clear();
        entities.addAll(first);
        adapter = new PreviewPagerAdapter(this, entities);
        viewPager.setAdapter(adapter);
        // The page callback is registered only afterwards, so this initial jump does not reach
        // onPageSelected; the explicit updateInfo below covers it.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateInfo();
            }
        });
        // Called once here; which branch it takes depends on the top bar's visibility from the
        // layout and on hasImages.
        updateBarVisibility();
        updateInfo();
        if (!hasImages()) {
            findViewById(ViewIds.preview_more).setVisibility(View.GONE);
        }
    }

    /**
     * Syncs currentIndex with the pager and clamps it into 0..size-1 before reading. Example:
     * three entries and a pager position of 5 give currentIndex 2 and the third entry.
     */
    private ImageEntity currentEntity() {
        currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= entities.size()) {
            currentIndex = entities.size() - 1;
        }

        int index = currentIndex >= 0 && currentIndex < entities.size() ? currentIndex : 0;
        return entities.get(index);
    }

    public void onStartClick(View view) {
        // Drops a click that isFastClick reports as coming too soon after the previous one.
        if (ThemeDrawables.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == ViewIds.preview_back) {
            onBackPressed();
        } else if (id == ViewIds.preview_more) {
            // The sheet gets this activity as its listener; picks come back in onActionItemClick.
            new ActionSheet(this, this).show(view);
        } else {
            onActionClick(view);
        }
    }

    @Override
    public void onActionItemClick(ActionItem actionItem, View v) {
        // Rotate only opens the rotate popup with this activity as listener; the three rotation
        // entries then map to 270, 90 and 180 degrees.
        if (actionItem.getTitleId() == StringIds.rotate) {
            new ActionPopup(this, ActionPopup.TYPE_ROTATE, this).show(v);
        } else if (actionItem.getTitleId() == StringIds.rotate_left) {
            ImageActions.rotate(currentEntity(), 270);
        } else if (actionItem.getTitleId() == StringIds.rotate_right) {
            ImageActions.rotate(currentEntity(), 90);
        } else if (actionItem.getTitleId() == StringIds.rotate_180) {
            ImageActions.rotate(currentEntity(), 180);
        } else if (actionItem.getTitleId() == StringIds.set_as) {
            ImageActions.setAs(this, currentEntity());
        } else if (actionItem.getTitleId() == StringIds.crop) {
            ImageActions.crop(this, currentEntity());
        } else if (actionItem.getTitleId() == StringIds.rename) {
            ImageActions.rename(this, currentEntity());
        } else if (actionItem.getTitleId() == StringIds.details) {
            DetailPreviewActivity.start(this, currentEntity());
        }
    }

    /**
     * Two states: with the top bar hidden and images present, top and info bars and the system UI
     * are shown and the bottom bar hidden; any other case gives the reverse, so without images the
     * screen stays in the bottom-bar state.
     */
    public void updateBarVisibility() {
        if (topBar.getVisibility() != View.VISIBLE && hasImages()) {
            topBar.setVisibility(View.VISIBLE);
            infoBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            showSystemUi();
        } else {
            topBar.setVisibility(View.GONE);
            infoBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            hideSystemUi();
        }
    }

    @Override
    public List<ActionItem> getFloatingItems() {
        return FloatingItems.getItems();
    }

    @Override
    public List<ActionItem> getSheetItems() {
        List<ActionItem> actionItem = new ArrayList<>();
        // Rotate, set-as and crop are offered only for still images; rename and details are always
        // listed.
        if (currentEntity().isImage()) {
            actionItem.add(ActionItem.createSubMenu(StringIds.rotate));
            actionItem.add(ActionItem.create(StringIds.set_as));
            actionItem.add(ActionItem.create(StringIds.crop));
        }
        actionItem.add(ActionItem.create(StringIds.rename));
        actionItem.add(ActionItem.create(StringIds.details));
        return actionItem;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // An exception while dispatching a touch is printed and the event reported as not
        // consumed, instead of ending the activity.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes; the superclass back handling is not called.
        finish();
    }

    // Event type 3 refreshes the pages, 8 removes the current item
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        // An update only redraws the pages; the list and the info bar stay as they are.
        if (event.type == DataChangeEvent.TYPE_UPDATED) {
            adapter.notifyDataSetChanged();
        }
        if (event.type == DataChangeEvent.TYPE_DELETED) {
            // Removes at currentIndex, which must still be a valid index. From 0 the index stays 0,
            // where the next entry moves up.
            entities.remove(currentIndex);
            // Steps back one page after the removal. Example: five entries with entry 3 deleted
            // leave four and move the pager to index 2; deleting entry 1 gives index 0, where the
            // pager is not moved explicitly.
            currentIndex = Math.max(currentIndex - 1, 0);
            // Removing the last remaining entry ends the activity.
            if (entities.size() == 0) {
                AndroidUtil.end(this);
                return;
            }
            if (currentIndex > 0) {
                viewPager.setCurrentItem(currentIndex, false);
            }
            adapter.notifyDataSetChanged();
            updateInfo();
        }
    }

    @Override
    public void run() {
        final List<ImageEntity> temp = new ArrayList<>();
        ImageEntity entity = ImageLookup.queryByUri(this, dataUri);
        // An unresolved URI becomes a one-item list holding a bare entity whose path is the URI
        // string and whose media type is image; currentIndex is left as it is.
        if (entity == null) {
            entity = new ImageEntity();
            entity.setPath(dataUri.toString());
            entity.setMediaType(ImageEntity.MEDIA_TYPE_IMAGE);
            temp.add(entity);
        } else {
            // The resolved entity is inserted only when no stored entry has the same path,
            // avoiding a duplicate.
            if (MediaRepository.getInstance().findByPath(entity.getPath()) == null) {
                MediaRepository.getInstance().insert(entity);
            }
            // Queries the images of the resolved entity's bucket through a group that carries only
            // that bucket id, then locates the opened entity among them by path.
            GroupEntity groupEntity = new GroupEntity();
            groupEntity.setBucketId(entity.getBucketId());
            temp.addAll(MediaRepository.getInstance().queryImages(groupEntity, Constants.DEFAULT_QUERY_TYPE));
            currentIndex = indexOfEntity(entity, temp);
        }
        // Hands the list to the UI thread, since setupPager touches views.
        runOnUiThread(() -> onDataLoaded(temp));
    }
}
