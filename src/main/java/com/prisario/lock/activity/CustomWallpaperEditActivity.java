/*
 * Edits a lock-screen wallpaper in three steps held in editStep: 0 crops in cropView, 1 tunes
 * opacity and blur against a small preview, and 2 shows the result behind a lock view with an
 * apply button. A new image arrives as the intent's data Uri, while an existing theme arrives as
 * an id in the "ModifyName" extra and starts at step 2. Blur and darkening tasks run on
 * WallpaperExecutor, replace the shared bitmap fields and post refreshPreview back through
 * DelayExecutor. Applying either saves previewBitmap as a cache PNG for CustomThemeManager or, if
 * nothing was edited, just selects the existing theme.
 */
package com.prisario.lock.activity;

import lockview.NumberViewer;
import lockview.PatternViewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.RSRuntimeException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.android.passwordui.LockView;
import com.prisario.gallery.module.crop.MaxImageView;
import com.prisario.lock.activity.base.BaseLockActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import locker.app.safe.applocker.R;

import app.applock.AppLockHelper;
import app.util.ScreenUtils;
import app.applock.DisplayMode;
import app.applock.ImageLoader;
import app.applock.LockThemeManager;
import app.applock.CustomThemeManager;
import app.applock.StackBlur;
import app.applock.WallpaperExecutor;

import blur.RenderScriptBlur;

import util.AccreditUtils;
import util.ActivityStack;
import util.Logger;
import util.PerformanceTimer;
import util.StreamUtils;
import util.DelayExecutor;

import task.ParamTask;

import toast.ToastUtils;

import crop.CropCallback;
import crop.LoadCallback;

import entity.ColorItem;
import entity.StyleSettings;

import thread.ThreadPool;

import database.LockDatabase;

import event.ThemeModeEvent;

import org.greenrobot.eventbus.EventBus;

public class CustomWallpaperEditActivity extends BaseLockActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * True when editing the image from the intent Uri, false when modifying a stored theme; it
     * picks the load source in onResume and whether applyWallpaper saves a new wallpaper or
     * updates the existing one.
     */
    private boolean isNewFromUri = true;
    private Uri wallpaperUri;
    /**
     * The stored theme being modified; it stays null for a new image, and getOriginalImagePath and
     * getWallpaperImagePath both need it set.
     */
    private ColorItem wallpaperEntity;
    /**
     * Whether applying must write a new image: always true for a new image, and in modify mode it
     * becomes true only once the user goes from step 2 back to cropping.
     */
    private boolean isEdited = false;
    /**
     * Opacity and blur values that the seek bars write into and that applyWallpaper passes on; in
     * modify mode they are first filled from the database record of the original image.
     */
    private final StyleSettings wallpaperSettings = new StyleSettings();

    private View actionBarBackground;
    private AppCompatImageView backButtonIcon;
    private TextView nextButton;
    private View applyButton;

    private MaxImageView cropView;
    private AppCompatImageView imagePreview;
    private LockView lockView;

    private View editLayout;
    private SeekBar opacitySeekBar;
    private TextView opacityValueView;
    private SeekBar blurSeekBar;
    private TextView blurValueView;
    private AppCompatImageView smallPreviewView;

    /**
     * Makes onResume load the image into cropView once rather than on every resume.
     */
    private boolean needsImageLoad = true;
    /**
     * Read by onClick to decide what the next button does, and changed only together with a call
     * to updateStepView.
     */
    private int editStep = 0;
    /**
     * Blocks a second save while the background write in applyWallpaper runs; it is cleared when
     * the write fails or once the main-thread completion runs.
     */
    private boolean isSaving = false;

    /**
     * The cropped image, left untouched so every blur restarts from it; blurredBitmap is its
     * blurred version and previewBitmap that version darkened by opacity, which is what gets shown
     * and saved.
     */
    private Bitmap originalBitmap;
    private Bitmap blurredBitmap;
    private Bitmap previewBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_wallpaper_edit;
    }

    /**
     * Opens the editor for a new image: the Uri travels as intent data and no "ModifyName" extra
     * is set, so initViews takes the new-image branch.
     */
    public static void start(AppCompatActivity activity, Uri uri) {
        Intent intent = new Intent(activity, CustomWallpaperEditActivity.class);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Opens the editor for an existing theme id; initViews looks it up through LockThemeManager
     * and finishes at once if nothing is found.
     */
    public static void startModify(AppCompatActivity activity, String id) {
        Intent intent = new Intent(activity, CustomWallpaperEditActivity.class);
        intent.putExtra("ModifyName", id);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        AccreditUtils.initWindow(this);
        AccreditUtils.init(this);
        ScreenUtils.adaptScreen(this);
        AccreditUtils.setStatusBarColor(this, Color.TRANSPARENT, true);

        // A missing or empty id means a new image.
        String modifyId = getIntent().getStringExtra("ModifyName");
        if (TextUtils.isEmpty(modifyId)) {
            isNewFromUri = true;  // 新建主题
            isEdited = true;  // 新建主题需要保存壁纸
            wallpaperUri = getIntent().getData();
            if (wallpaperUri == null) {
                finish();
                return;
            }
        } else {
            isNewFromUri = false;
            isEdited = false;

            // The theme is looked up in the store matching the password mode: 1000 and 3000 both
            // use the number styles, 2000 the pattern styles, and any other value leaves
            // wallpaperEntity null, so the screen closes.
            int type = LockThemeManager.getPasswordModelValue();
            if (type == 1000) {
                wallpaperEntity = LockThemeManager.findNumberStyle(modifyId);
            } else if (type == 2000) {
                wallpaperEntity = LockThemeManager.findPatternStyle(modifyId);
            } else if (type == 3000) {
                wallpaperEntity = LockThemeManager.findNumberStyle(modifyId);
            }

            if (wallpaperEntity == null) {
                finish();
                return;
            }
            
            // Restores the opacity and blur saved for this theme's original image before the seek
            // bars are set from them below.
            AppLockHelper.loadFromRecord(wallpaperSettings, LockDatabase.getInstance().queryWallpaperByPath(getOriginalImagePath()));
        }

        actionBarBackground = findViewById(R.id.action_bar_margin_top_background);
        backButtonIcon = findViewById(R.id.wallpaper_back);
        backButtonIcon.setOnClickListener(this);
        nextButton = findViewById(R.id.wallpaper_next);
        nextButton.setOnClickListener(this);
        applyButton = findViewById(R.id.wallpaper_apply);
        applyButton.setOnClickListener(this);

        cropView = findViewById(R.id.crop_view);

        imagePreview = findViewById(R.id.image_preview);
        lockView = findViewById(R.id.lock_view);
        int hint = LockThemeManager.isGesturePasswordMode() ? 100 : 200;
        // The lock view previews the current pattern and number styles over the wallpaper with
        // input, pro features and the style layout turned off, so it only shows the look.
        PatternViewer patternStyleViewer = LockThemeManager.createCurrentPatternViewer(false);
        NumberViewer numberStyleViewer = LockThemeManager.createCurrentNumberViewer(false);
        lockView.setup("", hint, 1000, patternStyleViewer, numberStyleViewer);
        lockView.setAppIcon(ResourcesCompat.getDrawable(getResources(), AppLockHelper.getIconRes(), getTheme()));
        lockView.setStyleLayoutVisibility(View.GONE);
        lockView.setEnabledPro(false);
        lockView.setNumberEnableAndClickable(false);
        lockView.refresh();

        editLayout = findViewById(R.id.edit_layout);
        opacitySeekBar = findViewById(R.id.opacity_progress);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        opacityValueView = findViewById(R.id.opacity_value);
        blurSeekBar = findViewById(R.id.blur_progress);
        blurSeekBar.setOnSeekBarChangeListener(this);
        blurValueView = findViewById(R.id.blur_value);
        smallPreviewView = findViewById(R.id.image_preview_small);

        // setProgress also triggers onProgressChanged, because fromUser is not checked there.
        // Before any image has been cropped, only the values and the stored settings change.
        opacitySeekBar.setProgress(wallpaperSettings.getOpacity());
        opacityValueView.setText(String.valueOf(wallpaperSettings.getOpacity()));
        blurSeekBar.setProgress(wallpaperSettings.getBlur());
        blurValueView.setText(String.valueOf(wallpaperSettings.getBlur()));

        needsImageLoad = true;
        // In modify mode the saved wallpaper shows at once in imagePreview at step 2, while
        // onResume still loads an image into cropView for a later edit.
        if (!isNewFromUri) {
            editStep = 2;
            ImageLoader.loadImage(this, getWallpaperImagePath(), imagePreview, false);
        }
        updateStepView();
    }

    @Override
    public boolean useDefaultStatusBar() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored theme loads its original image if that file exists and its saved wallpaper file
        // otherwise; the load itself is posted 100 ms later, with ParamTask carrying the activity
        // and Uri into execute.
        if (needsImageLoad) {
            needsImageLoad = false;
            Uri loadUri;
            if (isNewFromUri) {
                loadUri = wallpaperUri;
            } else {
                File file = new File(getOriginalImagePath());
                if (!file.exists()) {
                    file = new File(getWallpaperImagePath());
                }
                loadUri = Uri.fromFile(file);
            }
            DelayExecutor.getInstance().postDelayed(new ParamTask<CustomWallpaperEditActivity, Uri>(this, loadUri) {
                @Override
                public void execute(CustomWallpaperEditActivity activity, Uri uri) {
                    cropView.loadImage(activity, uri, 0, new LoadCallback() {
                        @Override
                        public void onLoadSuccess() {

                        }

                        @Override
                        public void onLoadFailed() {
                            Logger.info("LinTaoLog", "加载失败");
                            // A failed load closes the editor, since no step can work without an
                            // image.
                            finish();
                        }
                    });
                }
            }, 100);
        }
    }

    /**
     * Sets the status bar, navigation bar, title tint and visible views for editStep; steps 0 and
     * 2 use a dark gradient with white icons over the image, and step 1 uses a plain bar that
     * matches the edit panel.
     */
    private void updateStepView() {
        switch (editStep) {
            case 0:
                AccreditUtils.setLightStatusBar(this, false);
                AccreditUtils.setNavigationBarColor(this, 0, false);
                actionBarBackground.setBackgroundResource(R.drawable.shape_title_black_gradient);
                backButtonIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

                nextButton.setText(R.string.next);
                applyButton.setVisibility(View.INVISIBLE);
                cropView.setVisibility(View.VISIBLE);

                imagePreview.setVisibility(View.INVISIBLE);
                lockView.setVisibility(View.VISIBLE);

                editLayout.setVisibility(View.INVISIBLE);
                // The crop hint toast shows every time step 0 is entered.
                ToastUtils.show(this, R.string.custom_themes_toast);
                break;
            case 1:
                int mode = DisplayMode.getMode();
                // Mode 0 gets light bars, modes 1 and 2 dark ones, and any other mode leaves the
                // bars as they were.
                if (mode == 0) {
                    AccreditUtils.setLightStatusBar(this, true);
                    AccreditUtils.setNavigationBarColor(this, getResources().getColor(R.color.color_custom_theme_edit_bottom), true);
                } else if (mode == 1 || mode == 2) {
                    AccreditUtils.setLightStatusBar(this, false);
                    AccreditUtils.setNavigationBarColor(this, getResources().getColor(R.color.color_custom_theme_edit_bottom), false);
                }
                actionBarBackground.setBackground(null);
                backButtonIcon.setColorFilter(getResources().getColor(R.color.major_image_color), PorterDuff.Mode.SRC_IN);

                ViewGroup.LayoutParams params = smallPreviewView.getLayoutParams();
                // Gives the small preview the crop frame's aspect ratio at its current height,
                // multiplying before dividing to keep integer precision: a height of 400 with a
                // 1080 by 1920 frame gives 400*1080/1920 = 225. cropView must already be laid out
                // with a non-zero height.
                params.width = smallPreviewView.getHeight() * cropView.getWidth() / cropView.getHeight();
                smallPreviewView.setLayoutParams(params);
                // Shows whatever previewBitmap holds now; the blur task queued in cropImage
                // refreshes it again when it finishes.
                refreshPreview();

                nextButton.setText(R.string.next);
                applyButton.setVisibility(View.INVISIBLE);
                cropView.setVisibility(View.INVISIBLE);

                imagePreview.setVisibility(View.INVISIBLE);
                lockView.setVisibility(View.INVISIBLE);

                editLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                AccreditUtils.setLightStatusBar(this, false);
                AccreditUtils.setNavigationBarColor(this, 0, false);
                actionBarBackground.setBackgroundResource(R.drawable.shape_title_black_gradient);
                backButtonIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

                nextButton.setText(R.string.edit);
                applyButton.setVisibility(View.VISIBLE);
                cropView.setVisibility(View.INVISIBLE);

                imagePreview.setVisibility(View.VISIBLE);
                lockView.setVisibility(View.VISIBLE);

                editLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Crops cropView's frame asynchronously. On success the crop becomes originalBitmap, with
     * older bitmaps in the fields recycled first; a blur with the current slider values is then
     * queued and the screen moves to step 1. A failed crop closes the editor.
     */
    protected void cropImage() {
        cropView.crop(new CropCallback() {
            @Override
            public void onCropFailed() {
                Logger.info("LinTaoLog", "裁剪失败");
                finish();
            }

            @Override
            public void onCropSuccess(Bitmap bitmap) {
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    originalBitmap.recycle();
                }
                originalBitmap = bitmap;
                if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                    blurredBitmap.recycle();
                }
                // Bitmaps made from the crop stand in as the blurred and preview images until the
                // blur task replaces them, so refreshPreview has something to show at once.
                blurredBitmap = Bitmap.createBitmap(bitmap);
                previewBitmap = Bitmap.createBitmap(bitmap);
                WallpaperExecutor.getExecutor().execute(new BlurWallpaperTask(opacitySeekBar.getProgress(), blurSeekBar.getProgress()));
                editStep = 1;
                updateStepView();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.wallpaper_back) {
            finish();
        } else if (id == R.id.wallpaper_next) {
            // At step 0 the next button crops, and the screen moves to step 1 only once the crop
            // succeeds; step 1 goes to the preview; at step 2 the button is labelled edit and
            // returns to cropping, which marks the wallpaper as edited so apply will save a new
            // image.
            if (editStep == 0) {
                cropImage();
            } else if (editStep == 1) {
                editStep = 2;
                updateStepView();
            } else if (editStep == 2) {
                isEdited = true;
                editStep = 0;
                updateStepView();
            }
        } else if (id == R.id.wallpaper_apply) {
            applyWallpaper();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == opacitySeekBar) {
            wallpaperSettings.setOpacity(progress);
            opacityValueView.setText(String.valueOf(progress));
            // Opacity works only on the already-blurred bitmap, so moving this slider never
            // re-runs the blur. Before the first crop there is no bitmap, as for the blur below.
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                WallpaperExecutor.getExecutor().execute(new OpacityWallpaperTask(progress));
            }
        } else if (seekBar == blurSeekBar) {
            // Blur must restart from originalBitmap and then re-apply the current opacity, so its
            // task takes both slider values.
            wallpaperSettings.setBlur(progress);
            blurValueView.setText(String.valueOf(progress));
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                WallpaperExecutor.getExecutor().execute(new BlurWallpaperTask(opacitySeekBar.getProgress(), progress));
            }
        }
    }

    /**
     * Both image views show the same previewBitmap: the full one at step 2 and the small one at
     * step 1.
     */
    private void refreshPreview() {
        imagePreview.setImageBitmap(previewBitmap);
        smallPreviewView.setImageBitmap(previewBitmap);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onDestroy() {
        // Shuts down the executor that runs the blur and opacity tasks once the screen goes away.
        WallpaperExecutor.shutdownExecutor(WallpaperExecutor.getExecutor());
        super.onDestroy();
    }

    /**
     * With edits, the preview image is written to disk off the main thread and then stored.
     * Without edits, the existing theme is simply selected for both number and pattern styles,
     * ThemeModeEvent announces the change, and the screen closes.
     */
    private void applyWallpaper() {
        if (isEdited) {
            if (isSaving) {
                return;
            }
            // Set before the write starts, so repeated taps return early above.
            isSaving = true;
            
            // 后台任务保存数据 - 独立线程，不阻塞UI
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // A fixed file name, so each save overwrites the previous cached PNG. The path
                    // is handed to CustomThemeManager below.
                    String imagePath = ActivityStack.getInstance().getTopActivity().getCacheDir().getPath() + "/CustomWallpaperCache.png";
                    OutputStream stream = null;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From API 26 the java.nio Files API opens the stream, and older
                            // versions use FileOutputStream; both write the same file.
                            stream = Files.newOutputStream(Paths.get(imagePath));
                        } else {
                            stream = new FileOutputStream(imagePath);
                        }
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    } catch (Exception e) {
                        // 保存失败，不关闭页面
                        Logger.error("LinTaoLog", e);
                        // Clearing the flag lets the user tap apply again after a failed write,
                        // while the page stays open.
                        isSaving = false;
                        return;
                    } finally {
                        StreamUtils.closeQuietly(stream);
                    }
                    
                    // 保存成功后，切主线程：先 finish，再更新数据
                    DelayExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            isSaving = false;
                            ToastUtils.showText(getResources().getString(R.string.theme_applied));
                            
                            // 立即 finish 页面
                            finish();
                            
                            // finish 后再更新数据
                            if (isNewFromUri) {
                                // A new image is saved together with its source Uri, and a
                                // modified theme is updated by its id; both get the cache path and
                                // the current opacity and blur settings.
                                CustomThemeManager.getInstance().saveWallpaperFromUri(wallpaperUri, imagePath, wallpaperSettings, "pattern", "number");
                            } else {
                                CustomThemeManager.getInstance().updateWallpaper(wallpaperEntity.getId(), imagePath, wallpaperSettings, "pattern", "number");
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtils.showText(getResources().getString(R.string.theme_applied));
            LockThemeManager.setNumberStyle(wallpaperEntity.getId());
            LockThemeManager.setPatternStyle(wallpaperEntity.getId());
            EventBus.getDefault().post(new ThemeModeEvent());
            finish();
        }
    }

    /**
     * Re-darkens the existing blurredBitmap for a new opacity without blurring again.
     */
    private class OpacityWallpaperTask implements Runnable {
        private final int opacity;

        public OpacityWallpaperTask(int opacity) {
            this.opacity = opacity;
        }

        // 蒙版任务
        @Override
        public void run() {
            if (Logger.DEBUG) PerformanceTimer.start();
            // The slider value is scaled by 150/100 before darkening, e.g. opacity 40 gives
            // 150*40/100 = 60 and 100 gives 150.
            previewBitmap = AppLockHelper.darkenBitmap(blurredBitmap, 150 * opacity / 100);
            if (Logger.DEBUG)  PerformanceTimer.logElapsed("LinTaoLog 蒙版时间");
            // The bitmap is built on the worker thread, but the image views are updated from the
            // runnable posted through DelayExecutor.
            DelayExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    refreshPreview();
                }
            });
        }
    }

    /**
     * Rebuilds blurredBitmap from originalBitmap at blurRadius and then darkens it by opacity, so
     * each run produces a complete new preview.
     */
    private class BlurWallpaperTask implements Runnable {
        private final int opacity;
        private final int blurRadius;

        public BlurWallpaperTask(int opacity, int blurRadius) {
            this.opacity = opacity;
            this.blurRadius = blurRadius;
        }

        // 高斯模糊
        @Override
        public void run() {
            if (Logger.DEBUG) PerformanceTimer.start();
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
            }
            try {
                // RenderScript blurs a new bitmap made from originalBitmap, leaving the original
                // intact; if it throws RSRuntimeException, StackBlur blurs the original instead.
                blurredBitmap = RenderScriptBlur.blurBitmap(ActivityStack.getInstance().getTopActivity(), Bitmap.createBitmap(originalBitmap), blurRadius);
            } catch (RSRuntimeException e) {
                blurredBitmap = StackBlur.blur(originalBitmap, blurRadius);
            }
            // Uses the same 150/100 opacity scaling as OpacityWallpaperTask.
            previewBitmap = AppLockHelper.darkenBitmap(blurredBitmap, 150 * opacity / 100);
            if (Logger.DEBUG) PerformanceTimer.logElapsed("LinTaoLog 高斯时间");
            DelayExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    refreshPreview();
                }
            });
        }
    }

    /**
     * Needs wallpaperEntity, so it is only called in modify mode. The file is
     * <category>/<id>/wallpaperOriginal.png under CustomThemeManager.ROOT_PATH.
     */
    private String getOriginalImagePath() {
        return CustomThemeManager.ROOT_PATH + wallpaperEntity.getCategory() + "/" + wallpaperEntity.getId() + "/wallpaperOriginal.png";
    }

    /**
     * The saved wallpaper sits in the theme's folder: ROOT_PATH, then category, then id, then
     * "wallpaper" followed by the entity's index as formatted by ColorItem.formatIndex.
     */
    private String getWallpaperImagePath() {
        return CustomThemeManager.ROOT_PATH + wallpaperEntity.getCategory() + "/" + wallpaperEntity.getId() + "/" + "wallpaper" +
                ColorItem.formatIndex(wallpaperEntity.getIndex());
    }
}
