/*
 * Screen base that lays a full-screen PreviewLayout over the subclass layout and routes preview
 * requests and activity results to it. Each preview call does nothing when isPreviewEnabled
 * returns false or the layout is missing. On save, a visible preview stores its image list, album
 * and position; on view creation these restore it, and otherwise the preview stays hidden.
 */
package com.prisario.gallery.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lb.library.AndroidUtil;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;

import selection.SelectionManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePreviewActivity extends BaseGalleryActivity {
    public PreviewLayout previewLayout;
    /** The list a preview opened from this screen pages through. */
    protected List<ImageEntity> previewList;

    @Override
    protected View createContentView() {
        FrameLayout frameLayout = new FrameLayout(this);
        // Inflated with no parent, so the root's layout params from XML are not applied.
        frameLayout.addView(getLayoutInflater().inflate(getLayoutId(), null));
        this.previewLayout = new PreviewLayout(this);
        frameLayout.addView(this.previewLayout);
        return frameLayout;
    }

    /** Opens the gallery's search screen. */
    protected void openSearch() {
        AndroidUtil.start(this, SearchActivity.class);
    }

    public boolean isPreviewEnabled() {
        return true;
    }

    public void openPreview(List<ImageEntity> imageList, int position, GroupEntity groupEntity) {
        if (isPreviewEnabled()) {
            if (previewLayout != null) {
                previewLayout.show(this, imageList, position, groupEntity);
            }
        }
    }

    public void openPreviewFromSource(List<ImageEntity> imageList, int position, SelectionManager listener) {
        if (isPreviewEnabled()) {
            if (previewLayout != null) {
                previewLayout.showFromSource(this, imageList, position, listener);
            }
        }
    }

    public void updatePreviewList(List<ImageEntity> imageList, GroupEntity groupEntity) {
        if (isPreviewEnabled()) {
            if (previewLayout != null) {
                previewLayout.updatePreview(this, imageList, groupEntity);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (previewLayout != null) {
            // Every result reaches the preview layout after the base handling, whatever the
            // request code.
            previewLayout.onResult(requestCode);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved only while the preview is visible and holds at most 1000 images; a preview of 1001
        // images is not restored.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE && this.previewLayout.getImageList().size() <= 1000) {
            outState.putParcelableArrayList("out_state_preview_images", this.previewLayout.getImageList());
            outState.putParcelable("out_state_preview_album", this.previewLayout.getGroupEntity());
            outState.putInt("out_state_preview_position", this.previewLayout.getCurrentPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        ArrayList<ImageEntity> imageList = savedInstanceState != null
                ? savedInstanceState.getParcelableArrayList("out_state_preview_images")
                : null;
        // A missing or empty saved list hides the preview, which also covers a first launch.
        if (imageList != null && !imageList.isEmpty()) {
            GroupEntity groupEntity = savedInstanceState.getParcelable("out_state_preview_album");
            int position = savedInstanceState.getInt("out_state_preview_position");
            this.previewLayout.show(this, imageList, position, groupEntity);
        } else {
            this.previewLayout.setVisibility(View.GONE);
        }
        // The keyboard neither resizes nor pans the window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

}
