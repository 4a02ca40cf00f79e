/*
 * Shows one downloadable theme resource with its thumbnail and a download button that doubles as a
 * progress bar. Tapping it opens the style preview directly for a built-in resource, or starts
 * ResourceUtils.loadImage with this activity as the DownloadListener. Progress and result
 * callbacks are ignored unless their path matches resourceEntity, which comes from the base class.
 * Success opens the preview, finishes and posts WallpaperListEvent, and failure restores the ready
 * state.
 */
package com.prisario.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import download.DownloadListener;

import com.prisario.lock.activity.base.BaseLockResourceEntityActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import locker.app.safe.applocker.R;

import app.theme.ResourceUtils;

import app.applock.ImageLoader;
import app.applock.PopupDialogs;

import toast.ToastUtils;

import entity.ColorItem;
import entity.ThemeItem;

import org.greenrobot.eventbus.EventBus;

import events.WallpaperListEvent;

public class DownloadProgressActivity extends BaseLockResourceEntityActivity implements View.OnClickListener, DownloadListener {

    private String downloadingText;
    private ProgressBar progressBar;
    private View downloadIcon;
    private TextView downloadMessage;

    /**
     * An Activity caller gets startActivityForResult with a fixed request code; any other context
     * falls back to startActivity.
     */
    public static void start(Context context, ColorItem resourceEntity) {
        Intent intent = new Intent(context, DownloadProgressActivity.class);
        intent.putExtra("keyResourceEntity", resourceEntity);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 20240832);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_progress;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        ALCustomToolbarLayout customToolbarLayout = findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setup(this, R.string.download);
        downloadingText = getString(R.string.downloading);

        AppCompatImageView thumbnail = findViewById(R.id.thumb);
        ImageLoader.loadRoundedImage(this, resourceEntity.getThumbnailPath(), thumbnail);

        findViewById(R.id.download_layout).setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        downloadIcon = findViewById(R.id.download_icon);
        downloadMessage = findViewById(R.id.download_message);
        showReadyState();
    }

    /**
     * Ready state: the bar is full, the download icon is shown and the label reads download; it is
     * used at start and again after a failed download.
     */
    private void showReadyState() {
        progressBar.setProgress(100);
        downloadIcon.setVisibility(View.VISIBLE);
        downloadMessage.setText(R.string.download);
    }

    /**
     * The percentage uses long arithmetic before the cast, so large byte counts do not overflow,
     * e.g. 512 of 2048 gives 25 and the label becomes the downloading text plus "(25%)". total
     * must not be zero.
     */
    private void updateProgress(long current, long total) {
        int progress = (int) (current * 100 / total);
        progressBar.setProgress(progress);
        StringBuilder messageBuilder = new StringBuilder().append(downloadingText);
        messageBuilder.append("(").append(progress).append("%)");
        downloadMessage.setText(messageBuilder);
    }

    /**
     * Protected so a subclass can open a different preview activity; an empty ThemeItem is passed
     * each time.
     */
    protected void openStylePreview() {
        StylePreviewActivity.start(this, resourceEntity, new ThemeItem());
    }

    @Override
    public void onDownloadProgress(String path, long current, long total) {
        if (ResourceUtils.matchesPath(resourceEntity, path)) {
            updateProgress(current, total);
        }
    }

    @Override
    public void onDownloadStart(String path) {

    }

    @Override
    public void onDownloadResult(String path, int result) {
        if (ResourceUtils.matchesPath(resourceEntity, path)) {
            // 0 means success, 1 failure, which resets the button, and 2 shows the update dialog;
            // any other value does nothing.
            switch (result) {
                case 0:
                    ToastUtils.show(this, R.string.download_succeed);
                    openStylePreview();
                    finish();
                    EventBus.getDefault().post(new WallpaperListEvent());
                    break;
                case 1:
                    ToastUtils.show(this, R.string.download_failed);
                    showReadyState();
                    break;
                case 2:
                    PopupDialogs.showUpdateDialog(this);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_layout) {
            if (ResourceUtils.isBuiltIn(resourceEntity)) {
                updateProgress(100, 100);
                openStylePreview();
            } else {
                // Only resource type 0 starts a download; other types leave the button unchanged.
                if (ResourceUtils.getResourceType(resourceEntity) == 0) {
                    downloadIcon.setVisibility(View.GONE);
                    updateProgress(0, 100);
                    ResourceUtils.loadImage(resourceEntity, DownloadProgressActivity.this);
                }
            }
        }
    }
}
