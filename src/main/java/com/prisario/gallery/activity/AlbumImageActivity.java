/*
 * Builds the album screen from the GroupEntity in the intent and keeps it in step with changes.
 * loadData queries the album on a pool thread, sorts by date taken and hands the list back to the
 * main thread. There showImages groups the files by day and trims the selection to files that are
 * still present. SelectionManager holds the shared selection; its listener callbacks switch select
 * mode, show or hide the action bar and redraw the ticks. Subclasses change the query and the
 * title-bar action through queryImages, getActionIcon, getActionText and onAction, and three
 * EventBus subscriptions reload the album when data, trash or media change.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapter.ImageGridAdapter;
import data.ImageManager;
import data.MediaRepository;
import decoration.GroupItemDecoration;
import dialog.UnhideConfirmDialog;
import event.DataChangeEvent;
import event.MediaChangedEvent;
import selection.SelectionManager;
import thread.ThreadPool;
import util.Constants;
import util.ImageActions;
import x7.TrashChangeEvent;

import locker.app.safe.applocker.R;

/**
 * One album of the vault (the GroupEntity in the intent): its files in a grid by day, newest
 * first. A tap opens the preview; checking files shows share, unhide and delete in the title bar.
 * The lock of BasePrivacyActivity comes back over it after a stay in the background.
 */
public class AlbumImageActivity extends BasePrivacyActivity implements SelectionManager.SelectionListener, View.OnClickListener {

    /**
     * Intent key for the parcelled GroupEntity; start writes it and initViews reads it.
     */
    protected static final String EXTRA_GROUP = "extra_album_group";

    protected GroupEntity group;
    protected final SelectionManager selectionManager = new SelectionManager();
    private ImageGridAdapter adapter;
    private TextView countView;
    private View actionsView;
    /**
     * Counts loadData calls; a background result is shown only if no newer load began after it, so
     * a slow earlier query cannot overwrite a later one.
     */
    private int loadGeneration;

    public static void open(Activity activity, GroupEntity group) {
        start(activity, AlbumImageActivity.class, group);
    }

    protected static void start(Activity activity, Class<? extends AlbumImageActivity> screen, GroupEntity group) {
        // A null activity or album starts nothing, and no error is raised.
        if (activity == null || group == null) {
            return;
        }
        Intent intent = new Intent(activity, screen);
        intent.putExtra(EXTRA_GROUP, group);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ve_activity_album_image;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Without an album there is nothing to query, so the screen closes before any view is
        // wired.
        group = getIntent().getParcelableExtra(EXTRA_GROUP);
        if (group == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.ve_album_title)).setText(group.getBucketName());
        countView = findViewById(R.id.ve_album_count);
        actionsView = findViewById(R.id.ve_album_actions);
        ImageView actionView = findViewById(R.id.ve_album_action);
        actionView.setImageResource(getActionIcon());
        actionView.setContentDescription(getString(getActionText()));
        findViewById(R.id.ve_album_back).setOnClickListener(this);
        findViewById(R.id.ve_album_share).setOnClickListener(this);
        actionView.setOnClickListener(this);
        findViewById(R.id.ve_album_delete).setOnClickListener(this);
        TextView emptyView = findViewById(R.id.ve_album_empty);
        emptyView.setText(getString(R.string.gallery_data_empty_album, group.getBucketName()));

        GalleryRecyclerView recyclerView = findViewById(R.id.ve_album_recycler);
        adapter = new ImageGridAdapter(this, recyclerView, selectionManager);
        // The column count comes from Constants but is raised to at least one, because
        // GridLayoutManager rejects a span count below one.
        GridLayoutManager layoutManager = new GridLayoutManager(this, Math.max(1, Constants.columnCount));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Day headers fill the whole row, so with 4 columns a header takes 4 spans and
                // each file takes 1.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GroupItemDecoration(this, adapter));
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        selectionManager.setListener(this);
        // Loading comes last because loadData returns early while adapter is still null.
        loadData();
    }

    /** The album's files; runs on a pool thread. */
    protected List<ImageEntity> queryImages(GroupEntity group) {
        // By default this reads the album from ImageManager; AddressAlbumActivity overrides it to
        // query MediaRepository instead.
        return ImageManager.getInstance().getImages(group);
    }

    /** The icon of the title-bar action for the selected files. */
    protected int getActionIcon() {
        return R.drawable.ic_gallery_unhide;
    }

    protected int getActionText() {
        return R.string.gallery_unhide;
    }

    /** Unhides the selected files after the confirmation. */
    protected void onAction(List<ImageEntity> selected) {
        // The decrypt call is the dialog's click listener, and its callback clears the selection
        // whatever the ok flag says.
        new UnhideConfirmDialog(this, v -> ImageActions.decrypt(this, selected, ok -> clearSelection())).show();
    }

    protected void loadData() {
        if (adapter == null) {
            return;
        }
        // Example: a data event arrives while load 1 is running, so load 2 starts; when load 1
        // finishes, its generation 1 no longer equals 2 and its result is dropped.
        final int generation = ++loadGeneration;
        // The album is captured now, so the background query uses the group as it was when this
        // load began.
        final GroupEntity album = group;
        ThreadPool.getInstance().execute(() -> {
            // The result is copied into a new list, so sorting never touches the list that
            // queryImages returned.
            List<ImageEntity> images = new ArrayList<>(queryImages(album));
            // Newest first by default, with b compared before a; Constants.reverseOrder switches
            // it to oldest first.
            Collections.sort(images, (a, b) -> Constants.reverseOrder
                    ? Long.compare(a.getDateTaken(), b.getDateTaken())
                    : Long.compare(b.getDateTaken(), a.getDateTaken()));
            runOnUiThread(() -> {
                // The result is also skipped while the activity is finishing, so no views are
                // updated after it closes.
                if (generation == loadGeneration && !isFinishing()) {
                    showImages(images);
                }
            });
        });
    }

    private void showImages(List<ImageEntity> images) {
        adapter.setData(MediaRepository.groupByDay(images));
        countView.setText(getString(R.string.ve_item_count_format, images.size()));
        List<ImageEntity> selected = selectionManager.getSelected();
        // retainAll returns true only if a checked file is gone from the new data, and only then
        // is the trimmed list written back; for example, three checked files with one deleted
        // leave two.
        if (selected.retainAll(images)) {
            selectionManager.setSelectedImages(selected);
        }
    }

    protected void clearSelection() {
        // The delete and unhide callbacks and the back key call this to end select mode once their
        // work is done.
        selectionManager.setSelectMode(false);
    }

    @Override
    public void onSelectCountChanged(int count) {
        // Select mode (taps toggle instead of previewing) lasts while something is checked.
        selectionManager.setSelectMode(count > 0);
        // The ticks are redrawn on every count change, even when select mode itself does not
        // change.
        adapter.notifySelectionChanged();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        actionsView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        adapter.notifySelectionChanged();
    }

    @Override
    public void onSelectionReset() {
        adapter.notifySelectionChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ve_album_back) {
            onBackPressed();
            return;
        }
        // Every action except back needs at least one checked file; with none checked, the tap
        // does nothing.
        List<ImageEntity> selected = selectionManager.getSelected();
        if (selected.isEmpty()) {
            return;
        }
        if (id == R.id.ve_album_share) {
            ImageActions.share(this, selected);
        } else if (id == R.id.ve_album_action) {
            onAction(selected);
        } else if (id == R.id.ve_album_delete) {
            // The selection is kept when the delete step reports failure, so the same files stay
            // checked.
            ImageActions.delete(this, selected, ok -> {
                if (ok) {
                    clearSelection();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open preview (previewLayout is inherited), then ends select mode,
        // and only after that leaves the screen.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (selectionManager.isSelectMode()) {
            clearSelection();
            return;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(DataChangeEvent event) {
        // Any data change reloads the whole album; the generation check keeps only the newest
        // result.
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrashChanged(TrashChangeEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaChanged(MediaChangedEvent event) {
        loadData();
    }
}
