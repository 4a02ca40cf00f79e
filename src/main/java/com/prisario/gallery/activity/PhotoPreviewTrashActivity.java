/*
 * Previews a list of trashed media handed over through TempData, either to restore or permanently
 * delete items or, when a SelectionManager is passed, to pick them. Callers start it with
 * startPreview or startPreviewWithSelector, which store the list and selector under fixed keys and
 * put the tapped entity in the intent; loadData reads them back, finds the start position and
 * installs the pager. In picking mode the top bar shows a select toggle and the more menu is
 * hidden; otherwise the action sheet offers restore and delete forever for the current entity.
 * onDataChange drops the shown entry after a delete or restore and ends the activity once the list
 * is empty.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import menu.ActionItem;
import menu.ActionSheet;
import menu.BaseActionMenu;

import util.Constants;
import util.FormatUtil;
import util.ImageActions;
import util.Settings;
import util.TempData;
import util.ThemeDrawables;

import java.util.ArrayList;
import java.util.List;

import util.AccreditUtils;
import common.FileUtils;
import app.util.ScreenUtils;

import app.ids.ColorIds;
import app.ids.LayoutIds2;
import app.ids.StringIds;
import app.ids.ViewIds;

import adapter.PreviewPagerAdapter;

import selection.SelectionManager;

import ui.StatusBarUtil;

import event.DataChangeEvent;

public class PhotoPreviewTrashActivity extends BaseGalleryActivity implements BaseActionMenu.ActionListener {

    /**
     * Replaced in loadData by the list read from TempData and shared with the adapter, so removals
     * in onDataChange change what the pager shows.
     */
    private ArrayList<ImageEntity> entities = new ArrayList<>();
    private int currentIndex;
    private PreviewPagerAdapter adapter;
    private ViewPager2 viewPager;
    private ViewGroup topBar;
    private TextView titleView;
    private ViewGroup bottomBar;
    private TextView sizeView;
    private ImageView selectView;
    private TextView descriptionView;
    /**
     * Non-null only in picking mode; it decides which bars appear and whether the select toggle
     * updates a selection.
     */
    private SelectionManager pictureSelector;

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
        StatusBarUtil.setTranslucent(this, true);
        setNavigationBarColor(getResources().getColor(ColorIds.preview_bg), false);
        viewPager = findViewById(ViewIds.preview_pager);
        topBar = findViewById(ViewIds.preview_top_bar);
        // The info bar and extra view are not used on this screen and stay hidden.
        findViewById(ViewIds.preview_info_bar).setVisibility(View.GONE);
        findViewById(ViewIds.preview_extra_view).setVisibility(View.GONE);
        bottomBar = findViewById(ViewIds.preview_bottom_bar);
        selectView = findViewById(ViewIds.preview_select);
        selectView.setOnClickListener(this::onStartClick);
        titleView = findViewById(ViewIds.preview_title);
        sizeView = findViewById(ViewIds.preview_size);
        if (Settings.getInstance().isShowSize()) {
            sizeView.setVisibility(View.VISIBLE);
        }
        descriptionView = findViewById(ViewIds.preview_description);
        if (Settings.getInstance().isShowDescription()) {
            descriptionView.setVisibility(View.VISIBLE);
        }
        updateTitleVisibility();
        findViewById(ViewIds.preview_back).setOnClickListener(this::onStartClick);
        findViewById(ViewIds.preview_more).setOnClickListener(this::onStartClick);
        loadData();
    }

    /**
     * Same field refresh as the other preview, plus the select toggle mirroring whether the
     * selector holds the current entity.
     */
    private void updateInfo() {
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
        if (pictureSelector != null) {
            selectView.setSelected(pictureSelector.isSelected(entity));
        }
    }

    private void updateTitleVisibility() {
        titleView.setVisibility(Settings.getInstance().isShowTitle() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Switches to the bottom-bar state with the system UI hidden; does nothing in picking mode.
     */
    private void showPickerBars() {
        if (pictureSelector != null) {
            return;
        }
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        hideSystemUi();
    }

    private void loadData() {
        // A missing list ends the activity before any pager state is set.
        entities = (ArrayList) TempData.get("preview_data", false);
        if (entities == null) {
            AndroidUtil.end(this);
            return;
        }
        pictureSelector = (SelectionManager) TempData.get("picture_selector", false);
        ImageEntity item = getIntent().getParcelableExtra("preview_position");
        // Start position: the last entry when previewFromLast is set and no entity was passed,
        // otherwise the index of the passed entity by equals, which is -1 when it is absent; with
        // neither, currentIndex stays 0. updateInfo skips a -1 index.
        if (Constants.previewFromLast && item == null) {
            currentIndex = entities.size() - 1;
        } else if (item != null) {
            currentIndex = entities.indexOf(item);
        }
        adapter = new PreviewPagerAdapter(this, entities);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateInfo();
            }
        });
        // Picking mode forces the top bar visible with the select toggle instead of the more
        // button.
        if (pictureSelector != null) {
            topBar.setVisibility(View.VISIBLE);
            findViewById(ViewIds.preview_more).setVisibility(View.GONE);
            selectView.setVisibility(View.VISIBLE);
        } else {
            showDefaultBars();
        }
        updateInfo();
    }


    /**
     * Stores a copy of the list and clears any earlier selector, so the screen opens in
     * restore/delete mode; position must index into imageEntities because that entity is sent as
     * the start item.
     */
    public static void startPreview(BaseGalleryActivity activity, List<ImageEntity> imageEntities, int position) {
        Intent intent = new Intent(activity, PhotoPreviewTrashActivity.class);
        TempData.put("preview_data", new ArrayList<>(imageEntities));
        TempData.put("picture_selector", null);
        intent.putExtra("preview_position", imageEntities.get(position));
        activity.startActivity(intent);
    }


    /**
     * Unlike startPreview, stores the caller's list object without a copy, and stores the
     * selector, which turns on picking mode.
     */
    public static void startPreviewWithSelector(Context context, List<ImageEntity> imageEntities, SelectionManager pictureSelector, int position) {
        Intent intent = new Intent(context, PhotoPreviewTrashActivity.class);
        TempData.put("preview_data", imageEntities);
        TempData.put("picture_selector", pictureSelector);
        intent.putExtra("preview_position", imageEntities.get(position));
        context.startActivity(intent);
    }

    /**
     * Uses the pager position, falling back to the first entry when the pager is missing, the
     * position is negative or it is past the end. Example: three entries and position 4 give the
     * first entry.
     */
    private ImageEntity currentEntity() {
        int position = viewPager != null && viewPager.getCurrentItem() >= 0 ? viewPager.getCurrentItem() : 0;
        return position < entities.size() ? entities.get(position) : entities.get(0);
    }

    private void showDefaultBars() {
        if (pictureSelector != null) {
            return;
        }
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        showSystemUi();
    }

    @Override
    public void onActionItemClick(ActionItem actionItem, View v) {
        // Both actions run on a one-item list holding the current entity.
        List<ImageEntity> temp = new ArrayList<>(1);
        temp.add(currentEntity());
        if (actionItem.getTitleId() == StringIds.restore) {
            ImageActions.restore(this, temp, null);
        } else if (actionItem.getTitleId() == StringIds.delete_forever) {
            ImageActions.deleteForever(this, temp, null);
        }
    }

    /**
     * Toggles the bars: a visible top bar switches to the bottom-bar state, but only while the
     * window has focus; otherwise the top-bar state is restored. Both helpers do nothing in
     * picking mode.
     */
    public void refreshBars() {
        if (topBar.getVisibility() == View.VISIBLE) {
            if (hasWindowFocus()) {
                showPickerBars();
            }
            return;
        }
        showDefaultBars();
    }


    @Override
    public List<ActionItem> getSheetItems() {
        List<ActionItem> actionItem = new ArrayList<>();
        actionItem.add(ActionItem.create(StringIds.restore));
        actionItem.add(ActionItem.create(StringIds.delete_forever));
        return actionItem;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        try {
            // Touch dispatch errors are swallowed and the event counts as not consumed.
            return super.dispatchTouchEvent(event);
        } catch (Exception ignore) {
        }
        return false;
    }

    // Event types 8 and 10 take the current item out of the preview
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onDataChange(DataChangeEvent event) {
        if (event.type == DataChangeEvent.TYPE_DELETED || event.type == DataChangeEvent.TYPE_RESTORED) {
            // Removes by the pager position rather than currentIndex, then steps back one.
            // Example: four entries viewing index 2 leave three and move the pager to index 1; a
            // result of 0 leaves the pager unmoved.
            entities.remove(viewPager.getCurrentItem());
            currentIndex = Math.max(currentIndex - 1, 0);
            if (entities.isEmpty()) {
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

    public void onStartClick(View view) {
        if (ThemeDrawables.isFastClick()) {
            return;
        }
        if (view.getId() == ViewIds.preview_back) {
            onBackPressed();
        } else if (view.getId() == ViewIds.preview_more) {
            // The sheet opens only outside picking mode and while the top bar is showing.
            if (pictureSelector == null && topBar.getVisibility() == View.VISIBLE) {
                new ActionSheet(this, this).show(view);
            }
        } else if (view.getId() == ViewIds.preview_select) {
            // The selector gets the new state before the toggle flips, so both agree afterwards;
            // without a selector only the toggle changes.
            if (pictureSelector != null) {
                pictureSelector.setSelected(currentEntity(), !selectView.isSelected());
            }
            selectView.setSelected(!selectView.isSelected());
        }
    }

}
