/*
 * Lets the user pick images from two pages, a grid of all images and a list of albums, and hands
 * the picked items to the inherited pickImagesWithCheck or moveImagesToGroup before finishing. One
 * SelectionManager is shared by imageAdapter and groupAdapter, so a selection survives page
 * switches and album drill-downs. Tapping into an album calls loadGroup, which loads that album's
 * images on the thread pool and then swaps albumRecyclerView into group mode on the UI thread.
 * inGroupMode and the current page index together decide which adapter the count, select-all and
 * back handling act on. MediaChangedEvent refills both adapters and reloads an open album.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.magicindicator.MagicIndicator;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.viewpager.MyViewPager;

import navigator.CommonNavigator;

import navigatorbase.CommonNavigatorAdapter;
import navigatorbase.IPagerIndicator;
import navigatorbase.IPagerTitleView;

import util.Constants;
import util.Settings;

import indicators.LinePagerIndicator;

import thread.ThreadPool;

import java.util.ArrayList;
import java.util.List;

import titles.ClipPagerTitleView;

import app.util.DensityUtil;
import toast.ToastUtils;

import indicatorutil.UIUtil;

import indicatorbinding.ViewPagerHelper;

import decoration.GroupItemDecoration;
import decoration.SpaceItemDecoration;

import theme.Theme;
import theme.ThemeManager;

import adapter.ImageGridAdapter;
import adapter.AlbumGridAdapter;
import adapter.GalleryPagerAdapter;

import selection.SelectionManager;

import data.MediaRepository;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.LockCancelEvent;
import event.MediaChangedEvent;
import event.LockPrivateEvent;

import app.ids.LayoutIds2;
import app.ids.StringIds;
import app.ids.ViewIds;

public class AddPrivacyActivity extends BasePrivacyActivity implements View.OnClickListener, SelectionManager.SelectionListener, Runnable {
    private TextView titleView;
    private ImageView doneButton;
    private ColorImageView selectAllButton;
    private MagicIndicator tabIndicator;
    private GalleryRecyclerView imageRecyclerView;
    private GalleryRecyclerView albumRecyclerView;
    private ImageGridAdapter imageAdapter;
    /**
     * Second image adapter that shows one album's images on the albums page; it shares
     * selectionManager with imageAdapter, so items picked on either page end up in the same
     * selection.
     */
    private ImageGridAdapter groupAdapter;
    private AlbumGridAdapter albumAdapter;
    private SelectionManager selectionManager;
    private GridLayoutManager imageLayoutManager, groupLayoutManager, albumGridLayoutManager;
    private LinearLayoutManager albumListLayoutManager;
    private MyViewPager viewPager;
    private GalleryPagerAdapter pagerAdapter;
    /**
     * Read from the intent with -1 as the default when absent; onClick compares it with
     * GroupEntity.ID_PRIVACY_ALBUM to choose the save path.
     */
    private int albumId;
    /**
     * Null or empty means there is no target album by name, so the title falls back to the
     * selected-count text and Done takes the pickImagesWithCheck path.
     */
    private String albumName;
    /**
     * Kept as fields so showGroups and onBackPressed can remove and re-add the same instances when
     * albumRecyclerView switches between album mode and group mode.
     */
    private SpaceItemDecoration albumSpacingDecoration, groupSpacingDecoration;
    /**
     * Album whose images loadGroupsTask reads; loadGroup sets it before submitting the task, and
     * the task reads it on a pool thread.
     */
    private GroupEntity group;
    /**
     * True from showGroups until a back press on page 1; while true, page 1 shows groupAdapter
     * instead of albumAdapter.
     */
    private boolean inGroupMode;
    private GroupItemDecoration groupHeaderDecoration;

    /**
     * Rounded background for the tab strip with a 26dp corner radius: opaque white on a light
     * theme, and white with alpha 0x1A (about 10%) on a dark one.
     */
    private Drawable createSelectorBackground() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int radius = DensityUtil.dp2px(this, 26);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(theme.isLightTheme() ? 0xFFFFFFFF : 0x1AFFFFFF);
        return drawable;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    /**
     * Only the two image adapters are refreshed; albumAdapter is not notified of mode changes.
     */
    @Override
    public void onSelectModeChanged(boolean selectMode) {
        imageAdapter.notifySelectionChanged();
        groupAdapter.notifySelectionChanged();
    }

    /**
     * With nothing selected, the title reverts to the album name, or to the count when there is no
     * name, and both action buttons are hidden. The select-all flag is then computed against
     * whichever list is on screen. For example, with 12 images in imageAdapter and 11 selected,
     * the count test fails before isAllSelected is called; with 12 selected, isAllSelected
     * decides.
     */
    @Override
    public void onSelectCountChanged(int selectedCount) {
        if (selectedCount == 0) {
            if (TextUtils.isEmpty(albumName)) {
                titleView.setText(getString(StringIds.selectedCount, selectedCount));
            } else {
                titleView.setText(getString(StringIds.addToAlbum, albumName));
            }
            selectAllButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(StringIds.selectedCount, selectedCount));
            selectAllButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        }

        boolean selectAllState;
        // Page 1 in group mode shows the open album's images, so it is checked against
        // groupAdapter rather than albumAdapter.
        if (inGroupMode && viewPager.getCurrentItem() == 1) {
            selectAllState = selectedCount >= groupAdapter.getImageCount() && selectionManager.isAllSelected(groupAdapter.getAllImages());
        } else if (viewPager.getCurrentItem() == 1) {
            // albumAdapter's image list can be null here, and a null list counts as not all
            // selected.
            selectAllState = albumAdapter.getAllImages() != null && selectedCount >= albumAdapter.getAllImages().size() && selectionManager.isAllSelected(albumAdapter.getAllImages());
        } else {
            selectAllState = selectedCount >= imageAdapter.getImageCount() && selectionManager.isAllSelected(imageAdapter.getAllImages());
        }
        setSelectAllState(selectAllState);
        imageAdapter.notifySelectionChanged();
        groupAdapter.notifySelectionChanged();
    }

    /**
     * Restores the title exactly as initContent sets it and clears the select-all flag, but leaves
     * the visibility of the select-all and done buttons unchanged.
     */
    @Override
    public void onSelectionReset() {
        if (TextUtils.isEmpty(albumName)) {
            titleView.setText(getString(StringIds.selectedCount, 0));
        } else {
            titleView.setText(getString(StringIds.addToAlbum, albumName));
        }
        selectAllButton.setSelected(false);
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(ViewIds.back).setOnClickListener(this);
        selectAllButton = findViewById(ViewIds.selectAll);
        selectAllButton.setBackgroundView(findViewById(ViewIds.selectAllBackground));
        selectAllButton.setOnClickListener(this);
        doneButton = findViewById(ViewIds.done);
        doneButton.setOnClickListener(this);
        titleView = findViewById(ViewIds.title);
        tabIndicator = findViewById(ViewIds.tabIndicator);
        ThemeManager.getInstance().getCurrentTheme();
        viewPager = findViewById(ViewIds.viewPager);
        initContent();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds2.activityAddPrivacy;
    }

    private void initContent() {
        // Extras keys must match the ones written by start.
        albumId = getIntent().getIntExtra("key_album_id", -1);
        albumName = getIntent().getStringExtra("key_album");
        if (TextUtils.isEmpty(albumName)) {
            titleView.setText(getString(StringIds.selectedCount, 0));
        } else {
            titleView.setText(getString(StringIds.addToAlbum, albumName));
        }
        imageRecyclerView = new GalleryRecyclerView(this);
        albumRecyclerView = new GalleryRecyclerView(this);
        // Page 0 is the image grid and page 1 the album list; every getCurrentItem() == 1 check in
        // this class relies on this order.
        List<GalleryRecyclerView> recyclerViews = new ArrayList<>(2);
        recyclerViews.add(imageRecyclerView);
        recyclerViews.add(albumRecyclerView);
        List<String> pageTitles = new ArrayList<>(2);
        pageTitles.add(getString(StringIds.tabImages));
        pageTitles.add(getString(StringIds.tabAlbums));
        pagerAdapter = new GalleryPagerAdapter(recyclerViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recomputes the select-all state for the page that just became visible. The null
                // check covers the page being selected before selectionManager is assigned below.
                if (selectionManager != null && selectionManager.getSelected() != null)
                    onSelectCountChanged(selectionManager.getSelected().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        selectionManager = new SelectionManager();
        selectionManager.setListener(this);

        imageAdapter = new ImageGridAdapter(this, imageRecyclerView, selectionManager);
        imageLayoutManager = new GridLayoutManager(this, Constants.columnCount);
        // Header rows span the full width and images take one cell; with columnCount 4, a header
        // gets span 4 and each image gets 1.
        imageLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return imageAdapter.isHeader(position) ? imageLayoutManager.getSpanCount() : 1;
            }
        });
        imageRecyclerView.setLayoutManager(imageLayoutManager);
        imageRecyclerView.setAdapter(imageAdapter);
        imageRecyclerView.addItemDecoration(new GroupItemDecoration(this, imageAdapter));
        imageRecyclerView.addItemDecoration(new SpaceItemDecoration(2));

        albumAdapter = new AlbumGridAdapter(this, Constants.mediaType);
        albumGridLayoutManager = new GridLayoutManager(this, 3);
        albumListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The album page starts as a list or a grid according to the saved setting; onBackPressed
        // reads the same setting when it leaves group mode.
        albumRecyclerView.setLayoutManager(Settings.getInstance().isAlbumListMode() ? albumListLayoutManager : albumGridLayoutManager);
        albumRecyclerView.setAdapter(albumAdapter);
        albumRecyclerView.setFastScrollEnabled(false);

        // Bound to albumRecyclerView now but not attached until showGroups installs it with
        // groupLayoutManager and the group decorations.
        groupAdapter = new ImageGridAdapter(this, albumRecyclerView, selectionManager);
        groupHeaderDecoration = new GroupItemDecoration(this, groupAdapter);
        groupSpacingDecoration = new SpaceItemDecoration(2);
        albumSpacingDecoration = new SpaceItemDecoration(DensityUtil.dp2px(this, 8));
        albumRecyclerView.addItemDecoration(albumSpacingDecoration);
        groupLayoutManager = new GridLayoutManager(this, Constants.columnCount);
        groupLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return groupAdapter.isHeader(position) ? groupLayoutManager.getSpanCount() : 1;
            }
        });
        initTabIndicator();
        // Fills both adapters from the repository's current data at startup; inGroupMode is still
        // false, so no album load is started.
        onEvent(new MediaChangedEvent());
    }

    /**
     * Builds one tab per pager page. Tapping a title jumps to that page, and ViewPagerHelper keeps
     * the indicator in step with swipes. The indicator line is 54dp tall with 0 padding, so its
     * height is 54 - 2*0 = 54dp, and its 26dp radius matches the background so it fills the pill
     * shape.
     */
    private void initTabIndicator() {
        tabIndicator.setBackground(createSelectorBackground());
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ClipPagerTitleView pageTitleView = new ClipPagerTitleView(context);
                CharSequence title = pagerAdapter.getPageTitle(index);
                if (title != null) {
                    pageTitleView.setText(title.toString());
                }
                pageTitleView.useBoldText();
                pageTitleView.setTextSize(UIUtil.dip2px(context, 16));
                Theme theme = ThemeManager.getInstance().getCurrentTheme();
                pageTitleView.setTextColor(theme.getTextColor());
                // Clip colour is the text colour used where the indicator covers the title: black
                // on light themes, white on dark ones.
                pageTitleView.setClipColor(theme.isLightTheme() ? Color.BLACK : Color.WHITE);
                pageTitleView.setOnClickListener(v -> viewPager.setCurrentItem(index));
                return pageTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                float height = DensityUtil.dp2px(context, 54);
                float padding = DensityUtil.dp2px(context, 0);
                indicator.setLineHeight(height - 2 * padding);
                indicator.setXOffset(padding);
                indicator.setRoundRadius(DensityUtil.dp2px(context, 26));
                indicator.setYOffset(padding);
                indicator.setColors(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
                return indicator;
            }
        });
        tabIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.back) {
            onBackPressed();
        } else if (id == ViewIds.selectAll) {
            // In an open album, select-all toggles only that album's images: it sets them all
            // unselected if all are already selected, otherwise selected. Only groupAdapter is
            // refreshed before returning.
            if (inGroupMode && viewPager.getCurrentItem() == 1) {
                selectionManager.setSelected(groupAdapter.getAllImages(), !selectionManager.isAllSelected(groupAdapter.getAllImages()));
                groupAdapter.notifySelectionChanged();
                return;
            }
            // On the albums page, a full selection is cleared with clearSelection rather than by
            // deselecting only albumAdapter's images; otherwise all of albumAdapter's images are
            // selected.
            if (viewPager.getCurrentItem() == 1 && selectionManager.isAllSelected(albumAdapter.getAllImages())) {
                selectionManager.clearSelection();
            } else if (viewPager.getCurrentItem() == 1 && !selectionManager.isAllSelected(albumAdapter.getAllImages())) {
                selectionManager.selectAll(albumAdapter.getAllImages());
            } else if (selectionManager.isAllSelected(imageAdapter.getAllImages())) {
                selectionManager.clearSelection();
            } else {
                selectionManager.selectAll(imageAdapter.getAllImages());
            }
            imageAdapter.notifySelectionChanged();
        } else if (id == ViewIds.done) {
            // Done with an empty selection shows a toast and keeps the screen open.
            if (selectionManager.getSelected().isEmpty()) {
                ToastUtils.show(this, getString(StringIds.noSelection));
                return;
            }
            // With no album name, or with the privacy album id, the selection goes to
            // pickImagesWithCheck, and its flag is true only for the privacy album. Any other
            // named album goes to moveImagesToGroup under that name.
            if (TextUtils.isEmpty(albumName) || albumId == GroupEntity.ID_PRIVACY_ALBUM) {
                pickImagesWithCheck(selectionManager.getSelected(), albumId == GroupEntity.ID_PRIVACY_ALBUM, this::finishAfterSave);
            } else {
                moveImagesToGroup(albumName, selectionManager.getSelected(), true, this::finishAfterSaveAlbum);
            }
        }
    }

    private void finishAfterSave() {
        // finish is posted 100 ms later on doneButton's handler instead of being called directly.
        doneButton.postDelayed(this::finish, 100);
    }

    private void finishAfterSaveAlbum() {
        doneButton.postDelayed(this::finish, 100);
    }

    private void setSelectAllState(boolean selected) {
        selectAllButton.setSelected(selected);
    }

    /**
     * Stores the album first, because the pool thread reads group when the task runs.
     */
    public void loadGroup(GroupEntity groupEntity) {
        this.group = groupEntity;
        ThreadPool.getInstance().execute(loadGroupsTask);
    }

    /**
     * Loads the album's images off the UI thread, then hands them to showGroups through
     * runOnUiThread. onEvent reuses the same task to reload an open album after a media change.
     */
    private final Runnable loadGroupsTask = new Runnable() {
        private void onGroupLoaded(List<ImageGroupEntity> imageGroupEntities) {
            showGroups(imageGroupEntities);
        }

        @Override
        public void run() {
            List<ImageGroupEntity> list = MediaRepository.getInstance().loadAlbumImages(group);
            runOnUiThread(() -> onGroupLoaded(list));
        }
    };

    @Override
    public void onBackPressed() {
        // The order matters: an open preview takes the back press first, then group mode is left,
        // and only then does the activity handle it.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (inGroupMode && viewPager.getCurrentItem() == 1) {
            inGroupMode = false;
            // All three decorations are removed before album spacing is added back, so
            // albumSpacingDecoration ends up attached exactly once whatever the previous mode was.
            albumRecyclerView.removeItemDecoration(groupHeaderDecoration);
            albumRecyclerView.removeItemDecoration(groupSpacingDecoration);
            albumRecyclerView.removeItemDecoration(albumSpacingDecoration);
            albumRecyclerView.addItemDecoration(albumSpacingDecoration);
            albumRecyclerView.setFastScrollEnabled(false);
            albumRecyclerView.setLayoutManager(
                    Settings.getInstance().isAlbumListMode() ? albumListLayoutManager : albumGridLayoutManager);
            albumRecyclerView.setAdapter(albumAdapter);
            // Recomputes the select-all state now that page 1 shows albumAdapter again.
            if (selectionManager != null && selectionManager.getSelected() != null) {
                onSelectCountChanged(selectionManager.getSelected().size());
            }
            return;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaChangedEvent event) {
        imageAdapter.setData(MediaRepository.getInstance().getImageGroups());
        albumAdapter.setData(MediaRepository.getInstance().getAlbums());
        if (inGroupMode) {
            ThreadPool.getInstance().execute(loadGroupsTask);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLockPrivate(LockPrivateEvent event) {
        // Delegates to the inherited showPrivacyLock when the privacy lock event arrives.
        showPrivacyLock();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelLock(LockCancelEvent event) {
        // A cancelled lock closes this screen.
        finish();
    }

    @Override
    public void run() {
        LoadResult result = new LoadResult();
        result.images = MediaRepository.getInstance().queryImageGroups(0, Constants.mediaType);
        result.albums = MediaRepository.getInstance().queryAlbums(Constants.mediaType);
        runOnUiThread(() -> onDataLoaded(result));
    }

    private void onDataLoaded(LoadResult result) {
        showImagesAndAlbums(result);
    }

    private void showGroups(List<ImageGroupEntity> imageGroupEntities) {
        // The recycler is hidden while its adapter, layout and decorations are swapped.
        // scrollAlbumsToTop, posted below, makes it visible again after the scroll position is
        // set.
        inGroupMode = true;
        albumRecyclerView.setVisibility(View.GONE);
        groupAdapter.setData(imageGroupEntities);
        // Removing each decoration before adding keeps each one attached only once, even when
        // showGroups runs again after a media-change reload.
        albumRecyclerView.removeItemDecoration(albumSpacingDecoration);
        albumRecyclerView.removeItemDecoration(groupHeaderDecoration);
        albumRecyclerView.removeItemDecoration(groupSpacingDecoration);
        albumRecyclerView.addItemDecoration(groupHeaderDecoration);
        albumRecyclerView.addItemDecoration(groupSpacingDecoration);
        albumRecyclerView.setFastScrollEnabled(true);
        albumRecyclerView.setLayoutManager(groupLayoutManager);
        albumRecyclerView.setAdapter(groupAdapter);
        albumRecyclerView.post(this::scrollAlbumsToTop);
        if (selectionManager != null) {
            // Refreshes the title and the select-all state against the newly shown album.
            onSelectCountChanged(selectionManager.getSelected().size());
        }
    }

    /**
     * Carries both query results from the worker thread to the UI thread in one object.
     */
    static class LoadResult {

        List<ImageGroupEntity> images;
        List<GroupEntity> albums;
    }

    private void showImagesAndAlbums(LoadResult result) {
        imageAdapter.setData(result.images);
        albumAdapter.setData(result.albums);
        // Posts run in order, so the scroll position is applied before showImageRecycler makes the
        // grid visible.
        imageRecyclerView.post(this::scrollImagesToTop);
        imageRecyclerView.post(this::showImageRecycler);
    }

    private void scrollAlbumsToTop() {
        // With reverseOrder set, the list is scrolled to its last item, for example position 49 of
        // 50 items; otherwise it is scrolled to position 0.
        albumRecyclerView.scrollToPosition(Constants.reverseOrder ? groupAdapter.getItemCount() - 1 : 0);
        albumRecyclerView.setVisibility(View.VISIBLE);
    }

    private void scrollImagesToTop() {
        imageRecyclerView.scrollToPosition(Constants.reverseOrder ? imageAdapter.getItemCount() - 1 : 0);
    }

    private void showImageRecycler() {
        imageRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns without launching when checkAndRequestPermission returns true. The extras written
     * here are the ones initContent reads back.
     */
    public static void start(BaseActivity activity, int albumId, String albumName) {
        if (BaseGalleryActivity.checkAndRequestPermission(activity)) return;
        Intent intent = new Intent(activity, AddPrivacyActivity.class);
        intent.putExtra("key_album_id", albumId);
        intent.putExtra("key_album", albumName);
        activity.startActivity(intent);
    }

    public static void startWithAlbumName(BaseActivity activity, String albumName) {
        // Passes -1 for albumId, the same value initContent uses when the extra is missing.
        start(activity, -1, albumName);
    }
}
