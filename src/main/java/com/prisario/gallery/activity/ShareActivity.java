/*
 * Passes two lists to the screen through TempData: the files to show and the files already
 * checked. initViews seeds a SelectionManager in select mode from the checked list and shows all
 * files as one group in a three-column grid through ImageGridAdapter. The Share button passes
 * whatever is ticked at that moment to ImageActions.share.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapter.ImageGridAdapter;
import selection.SelectionManager;
import toast.ToastUtils;
import util.ImageActions;
import util.TempData;

import locker.app.safe.applocker.R;

/**
 * Shares vault files: shows the files (the given list, or else the checked ones) with the
 * checked ones ticked; the user may change the ticks, and Share hands the ticked files to the
 * app the user picks.
 */
public class ShareActivity extends BaseLockActivity {

    private static final String KEY_IMAGES = "share_images";
    /**
     * A separate slot for the pre-checked files, used to seed the selection.
     */
    private static final String KEY_CHECKED = "share_checked";

    private final SelectionManager selection = new SelectionManager();

    public static void openShare(BaseActivity activity, List<ImageEntity> images, SelectionManager selected) {
        // At least one checked file is required even when images is given; with none checked, only
        // a toast appears.
        List<ImageEntity> checked = selected.getCheckedItems();
        if (checked.isEmpty()) {
            ToastUtils.show(activity, R.string.selected_picture);
            return;
        }
        // A null or empty image list falls back to the checked files; for example, three checked
        // files and no list show just those three, all ticked.
        TempData.put(KEY_IMAGES, images == null || images.isEmpty() ? new ArrayList<>(checked) : new ArrayList<>(images));
        TempData.put(KEY_CHECKED, new ArrayList<>(checked));
        activity.startActivity(new Intent(activity, ShareActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d4_activity_list;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // A missing list closes the screen.
        List<ImageEntity> images = (List<ImageEntity>) TempData.get(KEY_IMAGES, false);
        if (images == null) {
            finish();
            return;
        }
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.d4_share);
        // Select mode is on from the start, so taps switch ticks instead of opening a preview.
        selection.setSelectMode(true);
        selection.setSelected((List<ImageEntity>) TempData.get(KEY_CHECKED, false), true);
        GalleryRecyclerView list = findViewById(R.id.d4_list);
        ImageGridAdapter adapter = new ImageGridAdapter(this, list, selection);
        GridLayoutManager layout = new GridLayoutManager(this, 3);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The single group header spans all three columns; this 3 must match the span
                // count above.
                return adapter.isHeader(position) ? 3 : 1;
            }
        });
        list.setLayoutManager(layout);
        list.setAdapter(adapter);
        // One group, titled with the pick prompt, holds every file.
        adapter.setData(Collections.singletonList(new ImageGroupEntity(getString(R.string.d4_share_pick), images)));
        TextView share = findViewById(R.id.d4_action);
        share.setText(R.string.d4_share);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(v -> {
            // The ticks are read at tap time, so any changes the user made are included in the
            // share.
            if (selection.getSelected().isEmpty()) {
                ToastUtils.show(this, R.string.selected_picture);
            } else {
                ImageActions.share(this, selection.getSelected());
            }
        });
    }
}
