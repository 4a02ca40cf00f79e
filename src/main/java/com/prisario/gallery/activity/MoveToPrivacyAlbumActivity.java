/*
 * Passes the files to move through TempData instead of the intent: the opener stores them,
 * initViews reads them, and they are cleared after a move. Albums load from ImageManager on a pool
 * thread into the shared albums list, which the inner adapter reads. Tapping a row runs moveTo on
 * a pool thread. Back on the main thread it posts a data-change event so open album screens
 * reload, shows the moved count and closes.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import data.ImageManager;
import event.DataChangeEvent;
import thread.ThreadPool;
import toast.ToastUtils;
import util.TempData;

import locker.app.safe.applocker.R;

/**
 * Moves vault files into another vault album: lists the albums, and a tap moves the files there
 * and closes.
 */
public class MoveToPrivacyAlbumActivity extends BaseLockActivity {

    /**
     * The TempData slot that openWithImages fills and initViews reads.
     */
    private static final String KEY_IMAGES = "move_to_privacy_album_images";

    private List<ImageEntity> images;
    private final List<GroupEntity> albums = new ArrayList<>();

    public static void openWithImages(BaseActivity activity, List<ImageEntity> images) {
        // A null or empty list only shows the pick-a-picture toast and opens nothing.
        if (images == null || images.isEmpty()) {
            ToastUtils.show(activity, R.string.selected_picture);
            return;
        }
        // A copy is stored, so later changes to the caller's list do not change what is moved.
        TempData.put(KEY_IMAGES, new ArrayList<>(images));
        activity.startActivity(new Intent(activity, MoveToPrivacyAlbumActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.d4_activity_list;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // A missing list closes the screen at once.
        images = (List<ImageEntity>) TempData.get(KEY_IMAGES, false);
        if (images == null) {
            finish();
            return;
        }
        ((ALCustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setup(this, R.string.move_to);
        GalleryRecyclerView list = findViewById(R.id.d4_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new AlbumAdapter());
        // Albums are fetched off the main thread, but the albums list is changed only on the main
        // thread, where the adapter reads it.
        ThreadPool.getInstance().execute(() -> {
            List<GroupEntity> groups = ImageManager.getInstance().getGroups();
            runOnUiThread(() -> {
                albums.addAll(groups);
                list.getAdapter().notifyDataSetChanged();
            });
        });
    }

    private void moveTo(GroupEntity album) {
        ThreadPool.getInstance().execute(() -> {
            // moveToAlbum gets the target album's name, not its id; the count it returns goes into
            // the toast.
            int moved = ImageManager.getInstance().moveToAlbum(images, album.getBucketName());
            runOnUiThread(() -> {
                // Subscribers to DataChangeEvent, such as AlbumImageActivity, reload their lists
                // on this event.
                EventBus.getDefault().post(DataChangeEvent.create(DataChangeEvent.TYPE_UPDATED));
                ToastUtils.show(this, getString(R.string.d4_moved_count, moved, album.getBucketName()));
                // The slot is emptied only here, after a move has finished.
                TempData.put(KEY_IMAGES, null);
                finish();
            });
        });
    }

    /**
     * Uses a plain holder with no fields, so each bind looks up the two text views in the row.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return albums.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gb_item_group, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GroupEntity album = albums.get(position);
            ((TextView) holder.itemView.findViewById(R.id.gb_group_name)).setText(album.getBucketName());
            ((TextView) holder.itemView.findViewById(R.id.gb_group_count)).setText(String.valueOf(album.getCount()));
            // The listener captures this row's album, so binding a recycled row replaces it with
            // the new album.
            holder.itemView.setOnClickListener(v -> moveTo(album));
        }
    }
}
