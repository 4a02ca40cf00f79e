/*
 * Opens from start with a parcelled ImageEntity, loads its picture with Glide and fills a list of
 * label and value rows. showDetails uses the value stored in the entity first. It reads the file
 * on disk only when that value is missing and the path points to an existing local file. addRow
 * drops any row whose value is null or empty, so the list shows only values that are known.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.Date;

import adapter.PreviewPagerAdapter;
import util.FormatUtil;
import util.TimeFormatter;

import locker.app.safe.applocker.R;

/**
 * The details of one image or video, passed in the intent: its picture, then file name, path,
 * size, pixel size, date, album, type and (for a video) length. What the entity leaves out is
 * read from the file when it can be; rows with no value are left out.
 */
public class DetailPreviewActivity extends BaseGalleryActivity {

    /**
     * Intent key shared by start and initViews.
     */
    private static final String EXTRA_ENTITY = "extra_detail_entity";

    private ViewGroup rowsView;

    public static void start(Activity activity, ImageEntity entity) {
        if (activity == null || entity == null) {
            return;
        }
        Intent intent = new Intent(activity, DetailPreviewActivity.class);
        intent.putExtra(EXTRA_ENTITY, entity);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ve_activity_detail;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        ImageEntity entity = getIntent().getParcelableExtra(EXTRA_ENTITY);
        if (entity == null) {
            finish();
            return;
        }
        findViewById(R.id.ve_detail_back).setOnClickListener(v -> onBackPressed());
        rowsView = findViewById(R.id.ve_detail_rows);
        ImageView thumbView = findViewById(R.id.ve_detail_thumb);
        // Glide loads the model that PreviewPagerAdapter.loadModel builds for the entity, fits it
        // inside the view and shows the placeholder if loading fails.
        Glide.with(this)
                .load(PreviewPagerAdapter.loadModel(entity))
                .fitCenter()
                .error(R.drawable.image_placeholder)
                .into(thumbView);
        showDetails(entity);
    }

    private void showDetails(ImageEntity entity) {
        String path = entity.getPath();
        // A content URI (an image opened from another app) has no file to read.
        File file = path != null && path.startsWith("/") ? new File(path) : null;
        // fileExists guards every fallback below; a missing file or a directory leaves the
        // entity's values as they are.
        boolean fileExists = file != null && file.isFile();

        addRow(R.string.ve_detail_name, entity.getTitle());
        addRow(R.string.ve_detail_path, path);

        long size = entity.getSize();
        // A size of zero or less counts as unknown; for example, an entity size of 0 with a
        // 2048-byte file shows the formatted 2048.
        if (size <= 0 && fileExists) {
            size = file.length();
        }
        addRow(R.string.ve_detail_size, size > 0 ? FormatUtil.format(size) : null);

        int width = entity.getWidth();
        int height = entity.getHeight();
        if ((width <= 0 || height <= 0) && fileExists && !entity.isVideo()) {
            // Only the header is read, not the pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // If the header cannot be decoded, outWidth and outHeight are -1, which fails the
            // check below and leaves out the resolution row.
            width = options.outWidth;
            height = options.outHeight;
        }
        addRow(R.string.ve_detail_resolution, width > 0 && height > 0
                ? getString(R.string.ve_resolution_format, width, height) : null);

        // Date taken comes first, date modified second and the file's lastModified last; for
        // example, taken 0 and modified 0 with an existing file uses the file's time.
        long date = entity.getDateTaken() > 0 ? entity.getDateTaken() : entity.getDateModified();
        if (date <= 0 && fileExists) {
            date = file.lastModified();
        }
        if (date > 0) {
            Date time = new Date(date);
            // Date and time follow the device's locale and its 12/24-hour setting, joined by a
            // space.
            addRow(R.string.ve_detail_date, DateFormat.getMediumDateFormat(this).format(time)
                    + " " + DateFormat.getTimeFormat(this).format(time));
        }

        String album = entity.getBucketName();
        // With no album name, the parent folder's name is used; for example,
        // /storage/x/Camera/a.jpg gives Camera.
        if (TextUtils.isEmpty(album) && file != null && file.getParentFile() != null) {
            album = file.getParentFile().getName();
        }
        addRow(R.string.ve_detail_album, album);
        addRow(R.string.ve_detail_type, entity.getMimeType());
        // The length row appears only for a video whose duration is positive.
        if (entity.isVideo() && entity.getDuration() > 0) {
            addRow(R.string.ve_detail_duration, TimeFormatter.formatDuration(entity.getDuration()));
        }
    }

    private void addRow(int labelId, String value) {
        // This is the single null-or-empty filter, so every caller may pass a missing value.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        View row = LayoutInflater.from(this).inflate(R.layout.ve_item_detail_row, rowsView, false);
        ((TextView) row.findViewById(R.id.ve_detail_label)).setText(labelId);
        ((TextView) row.findViewById(R.id.ve_detail_value)).setText(value);
        rowsView.addView(row);
    }
}
