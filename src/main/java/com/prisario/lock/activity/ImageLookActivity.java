/*
 * Shows the images held by LockedImageStore as full-width pages in a horizontal pager, starting at
 * the image whose path start() passed in. The adapter reads its count and each item straight from
 * the store, so pages follow the store's current contents. The menu sends the visible image to
 * AppLockHelper.download after a permission check, or deletes it from the store and notifies the
 * removal at that position. An ImageListEvent closes the viewer when the store holds no images.
 */
package com.prisario.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.view.photoview.PhotoView;
import com.prisario.lock.activity.base.BaseLockActivity;
import com.prisario.lock.view.ALCustomToolbarLayout;

import event.ImageListEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.CollectionUtils;
import app.util.ScreenUtils;

import app.applock.AppLockHelper;
import app.applock.ImageLoader;
import app.applock.PopupDialogs;

import customdialog.DialogManager;

import lock.LockedImageStore;

import model.FileItem;

import locker.app.safe.applocker.R;

public class ImageLookActivity extends BaseLockActivity {

    /**
     * Month/day/year with 24-hour time, used for each file's last-modified time in
     * ImageHolder.bind.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
    private LinearLayoutManager layoutManager;
    private ImageAdapter imageAdapter;

    /**
     * The path travels as the "image_path" extra; initViews uses it to pick the starting page.
     */
    public static void start(AppCompatActivity activity, String imagePath) {
        Intent intent = new Intent(activity, ImageLookActivity.class);
        intent.putExtra("image_path", imagePath);
        activity.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_look, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        // Nothing left to show
        if (CollectionUtils.size(LockedImageStore.getInstance().getImages()) == 0) {
            // The screen stays open while any image remains; pages reread the store when they are
            // next bound.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.download) {
            // Download goes ahead only when the check returns false; a true result consumes the
            // menu item with nothing downloaded.
            if (BaseGalleryActivity.checkAndRequestPermission(this)) {
                return true;
            }
            // With snapping and full-width pages, the first visible item is the page on screen
            // once scrolling has stopped.
            int position = layoutManager.findFirstVisibleItemPosition();
            List<FileItem> list = new ArrayList<>();
            // AppLockHelper.download takes a list, so the single image is wrapped in one.
            list.add(LockedImageStore.getInstance().getImage(position));
            AppLockHelper.download(list);
        } else if (id == R.id.delete) {
            PopupDialogs.showDeleteImageDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.dismissAll();
                    // The position is read when the dialog's confirm is tapped, not when the menu
                    // opened; notifyItemRemoved then shifts later pages left by one.
                    int position = layoutManager.findFirstVisibleItemPosition();
                    FileItem imageItem = LockedImageStore.getInstance().getImage(position);
                    LockedImageStore.getInstance().removeImage(imageItem);
                    imageAdapter.notifyItemRemoved(position);
                }
            });
        }
        // Both handled ids still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /** onEvent(ImageListEvent) closes the viewer once the last photo is deleted. */
    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        ALCustomToolbarLayout customToolbarLayout = findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setup(this, R.string.anonymous_access_title);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Horizontal and not reversed, so adapter order matches the store's order from left to
        // right.
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(imageAdapter = new ImageAdapter(this));
        // Snapping makes each full-width page settle like a pager instead of stopping between
        // images.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        recyclerView.setNestedScrollingEnabled(false);

        String imagePath = getIntent().getStringExtra("image_path");
        FileItem item = LockedImageStore.getInstance().findImage(imagePath);
        // An unknown path leaves the pager on the first page, and Math.max turns an indexOf result
        // of -1 into 0.
        if (item != null) {
            recyclerView.scrollToPosition(Math.max(0, LockedImageStore.getInstance().getImages().indexOf(item)));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_look;
    }

    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Count comes from the store on each call, so deletions elsewhere show up after the
            // next notify.
            return CollectionUtils.size(LockedImageStore.getInstance().getImages());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageHolder) {
                ((ImageHolder) holder).bind(LockedImageStore.getInstance().getImage(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the root's XML layout params are not applied;
            // ImageHolder sets widths itself.
            return new ImageHolder(View.inflate(context, R.layout.item_image_look, null));
        }

        /**
         * Resets zoom on detach so a page scrolled back into view starts unzoomed.
         */
        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof ImageHolder) {
                ((ImageHolder) holder).recycle();
            }
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        private final PhotoView photoView;
        private final AppCompatImageView iconView;
        private final TextView nameView;
        private final TextView timeView;

        public ImageHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.image_pv);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            timeView = itemView.findViewById(R.id.time);

            // Each page takes the full screen width
            View sizeView = itemView.findViewById(R.id.size);
            // sizeView and photoView both get the screen width, so each page fills the screen and
            // snapping lands on one image.
            ViewGroup.LayoutParams layoutParams = sizeView.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth(itemView.getContext());
            sizeView.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams photoParams = photoView.getLayoutParams();
            photoParams.width = layoutParams.width;
            photoView.setLayoutParams(photoParams);
        }

        public void bind(FileItem fileItem) {
            // A null item leaves whatever this recycled holder showed before.
            if (fileItem == null) {
                return;
            }
            ImageLoader.loadImage(itemView.getContext(), fileItem.getPath(), photoView, true);
            ImageLoader.loadAppIcon(itemView.getContext(), fileItem, iconView);
            nameView.setText(fileItem.getTitle());
            // File.lastModified returns 0 for a missing file, so such an entry shows the epoch
            // start.
            timeView.setText(dateFormat.format(new Date(new File(fileItem.getPath()).lastModified())));
        }

        public void recycle() {
            // Scale 1 with no animation restores the unzoomed view at once.
            photoView.setScale(1, false);
        }
    }
}
