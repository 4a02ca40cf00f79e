/*
 * Keeps its own list of images, which the ViewPager2 adapter pages over. open is the single entry
 * for all three modes: it stops any slide show and resets the list, group, selection manager and
 * adapter, and it closes at once when the list is empty. close releases the adapter and the
 * selection manager, so later onResult calls and select toggles do nothing until the next open.
 * The nextSlide runnable and the slideShow flag drive the slide show together. Every way out of a
 * slide show (a touch, reopening, closing, detaching) goes through stopSlideShow.
 */
package com.prisario.gallery.module.preview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import adapter.PreviewPagerAdapter;

import locker.app.safe.applocker.R;

import selection.SelectionManager;

/**
 * A full-screen preview laid over an activity's own layout, so that pictures open without a new
 * activity. It pages through a list of images (show), or through a list being picked from with a
 * select toggle bound to the picker's SelectionManager (showFromSource), or plays a list as a
 * slide show (updatePreview). A tap on a picture shows or hides the top bar; back (the bar's or the
 * activity's, through handleBackPressed) closes it.
 */
public class PreviewLayout extends FrameLayout {

    /**
     * Delay between slides, in milliseconds.
     */
    private static final long SLIDE_INTERVAL = 3000;

    /**
     * Filled by open and pruned by onResult, which then calls notifyDataSetChanged on the adapter
     * that was built with it.
     */
    private final ArrayList<ImageEntity> imageList = new ArrayList<>();
    private GroupEntity groupEntity;
    private SelectionManager selectionManager;
    private PreviewPagerAdapter adapter;
    private boolean slideShow;

    private final ViewPager2 viewPager;
    private final View topBar;
    private final TextView titleView;
    private final TextView indexView;
    private final ColorImageView selectView;

    /**
     * Each run advances one page and schedules the next run. The show ends, clearing the flag,
     * once the flag was cleared elsewhere or the last page is reached. With 3 images the pager
     * moves 0→1 at 3 s and 1→2 at 6 s; at 9 s next = 3 ≥ 3, so the show stops.
     */
    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            int next = viewPager.getCurrentItem() + 1;
            if (!slideShow || next >= imageList.size()) {
                slideShow = false;
                return;
            }
            viewPager.setCurrentItem(next, true);
            postDelayed(this, SLIDE_INTERVAL);
        }
    };

    public PreviewLayout(Context context) {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(ContextCompat.getColor(context, R.color.preview_bg));
        // Touches on the preview must not reach the screen below it.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.gv_layout_preview, this, true);
        viewPager = findViewById(R.id.gv_preview_layout_pager);
        topBar = findViewById(R.id.gv_preview_layout_top_bar);
        titleView = findViewById(R.id.gv_preview_layout_title);
        indexView = findViewById(R.id.gv_preview_layout_index);
        selectView = findViewById(R.id.gv_preview_layout_select);
        findViewById(R.id.gv_preview_layout_back).setOnClickListener(v -> handleBackPressed());
        selectView.setOnClickListener(v -> toggleSelection());
        // Every page change, by swipe or by slide show, refreshes the title, index and select
        // state.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateInfo();
            }
        });
    }

    /** Pages through the images from the given position. */
    public void show(Activity activity, List<ImageEntity> images, int position, GroupEntity groupEntity) {
        open(activity, images, position, groupEntity, null);
    }

    /**
     * Pages through images being picked: a select toggle in the top bar marks the current image in
     * the picker's selection.
     */
    public void showFromSource(Activity activity, List<ImageEntity> images, int position, SelectionManager selectionManager) {
        open(activity, images, position, null, selectionManager);
    }

    /**
     * Plays the images as a slide show from the first one, moving on every three seconds until the
     * last one or until the preview is touched.
     */
    public void updatePreview(Activity activity, List<ImageEntity> images, GroupEntity groupEntity) {
        open(activity, images, 0, groupEntity, null);
        // A single image has nothing to advance to, so it opens as a normal preview with its top
        // bar shown.
        if (imageList.size() > 1) {
            topBar.setVisibility(View.GONE);
            slideShow = true;
            postDelayed(nextSlide, SLIDE_INTERVAL);
        }
    }

    private void open(Activity activity, List<ImageEntity> images, int position, GroupEntity groupEntity, SelectionManager selectionManager) {
        // A slide show left from a previous opening must not keep advancing over the new list.
        stopSlideShow();
        imageList.clear();
        if (images != null) {
            imageList.addAll(images);
        }
        // A null or empty list closes the preview instead of showing an empty pager.
        if (imageList.isEmpty()) {
            close();
            return;
        }
        this.groupEntity = groupEntity;
        this.selectionManager = selectionManager;
        adapter = new PreviewPagerAdapter(activity, imageList);
        adapter.setOnPageTapListener(this::toggleBars);
        viewPager.setAdapter(adapter);
        // Clamps the start page: position 10 in a 4-image list opens page 3, and −1 opens page 0.
        viewPager.setCurrentItem(Math.max(0, Math.min(position, imageList.size() - 1)), false);
        // The select toggle appears only when a selection manager is given, which happens only
        // through showFromSource.
        selectView.setVisibility(selectionManager != null ? View.VISIBLE : View.GONE);
        topBar.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        // Raises the preview above its siblings in the same parent, so it covers the activity's
        // content.
        bringToFront();
        updateInfo();
    }

    /**
     * Called with every activity result: an image may have been changed, renamed or deleted by the
     * screen that returned, so files that are gone are dropped and the pages are redrawn. The
     * preview closes when nothing is left.
     */
    public void onResult(int requestCode) {
        // A hidden preview, or one closed so that its adapter is null, has nothing to refresh.
        if (getVisibility() != View.VISIBLE || adapter == null) {
            return;
        }
        Iterator<ImageEntity> iterator = imageList.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next().getPath();
            // Only paths starting with '/' are tested against the file system; any other path is
            // kept without a check.
            if (path != null && path.startsWith("/") && !new File(path).exists()) {
                iterator.remove();
            }
        }
        if (imageList.isEmpty()) {
            close();
            return;
        }
        adapter.notifyDataSetChanged();
        updateInfo();
    }

    /** The images being previewed (the preview's own copy). */
    public ArrayList<ImageEntity> getImageList() {
        return imageList;
    }

    public GroupEntity getGroupEntity() {
        return groupEntity;
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /** Closes the preview if it is showing; true when it was (the back press is then used up). */
    public boolean handleBackPressed() {
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        close();
        return true;
    }

    private void close() {
        stopSlideShow();
        setVisibility(View.GONE);
        // Detaching the adapter lets the pages go. Clearing selectionManager keeps a later toggle
        // from changing the picker's selection.
        viewPager.setAdapter(null);
        adapter = null;
        selectionManager = null;
    }

    private void stopSlideShow() {
        slideShow = false;
        removeCallbacks(nextSlide);
    }

    private void toggleBars() {
        topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void toggleSelection() {
        ImageEntity current = currentImage();
        if (current == null || selectionManager == null) {
            return;
        }
        // Flips the current image's state and then reads it back for the check mark, so the toggle
        // shows what the manager actually holds.
        selectionManager.setSelected(current, !selectionManager.isSelected(current));
        selectView.setSelected(selectionManager.isSelected(current));
    }

    private ImageEntity currentImage() {
        int position = viewPager.getCurrentItem();
        // Guards against a pager position outside the list, and returns null in that case.
        return position >= 0 && position < imageList.size() ? imageList.get(position) : null;
    }

    private void updateInfo() {
        ImageEntity current = currentImage();
        if (current == null) {
            return;
        }
        titleView.setText(current.getTitle());
        // The index is one-based: the third of 7 images is passed to gv_preview_index as 3 and 7.
        indexView.setText(getContext().getString(R.string.gv_preview_index, viewPager.getCurrentItem() + 1, imageList.size()));
        if (selectionManager != null) {
            selectView.setSelected(selectionManager.isSelected(current));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any touch ends a slide show, and the user takes over.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && slideShow) {
            stopSlideShow();
        }
        // The slide-show check does not itself intercept the event, so the same touch can still
        // swipe or zoom.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending slide so the runnable does not keep firing for a detached view.
        stopSlideShow();
        super.onDetachedFromWindow();
    }
}
