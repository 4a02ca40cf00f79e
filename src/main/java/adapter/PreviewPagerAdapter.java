/*
 * Binds the preview pages from the caller's own list, loading each entry through loadModel, which
 * turns a path into either a URI or a File for Glide. Page taps go through onPageTapped. The play
 * button hands a video to an outside player through an ACTION_VIEW intent built by playVideo,
 * falling back to a toast when no URI can be made or no app answers.
 */
package adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.util.List;

import locker.app.safe.applocker.R;

import toast.ToastUtils;

/**
 * The pages of a full-screen preview (a ViewPager2 adapter): each shows one picture, or a video's
 * first frame with a play button, fitted to the screen. A tap on a page shows or hides the screen's
 * bars: the preview activities are called back (PhotoPreviewIntentActivity.updateBarVisibility,
 * PhotoPreviewTrashActivity.refreshBars) unless a tap listener was set. The list is the caller's
 * own, so the caller's removals show after notifyDataSetChanged.
 */
public class PreviewPagerAdapter extends RecyclerView.Adapter<PreviewPagerAdapter.PageHolder> {

    private final Activity activity;
    /**
     * Not copied: the caller's edits show up once it calls notifyDataSetChanged, and a null list
     * gives zero pages.
     */
    private final List<ImageEntity> images;
    private Runnable onPageTapListener;

    public PreviewPagerAdapter(Activity activity, List<ImageEntity> images) {
        this.activity = activity;
        this.images = images;
    }

    /** Replaces the default tap handling (the activity call-backs) with the given action. */
    public void setOnPageTapListener(Runnable listener) {
        this.onPageTapListener = listener;
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gv_item_preview_page, parent, false);
        return new PageHolder(view);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        holder.bind(images.get(position));
    }

    @Override
    public void onViewRecycled(PageHolder holder) {
        super.onViewRecycled(holder);
        if (!activity.isDestroyed()) {
            Glide.with(activity).clear(holder.imageView);
        }
    }

    private void onPageTapped() {
        // A listener that has been set wins over the activity call-backs; with neither, a tap does
        // nothing.
        if (onPageTapListener != null) {
            onPageTapListener.run();
        } else if (activity instanceof PhotoPreviewIntentActivity) {
            ((PhotoPreviewIntentActivity) activity).updateBarVisibility();
        } else if (activity instanceof PhotoPreviewTrashActivity) {
            ((PhotoPreviewTrashActivity) activity).refreshBars();
        }
    }

    /**
     * What Glide loads for an entry: a URI when the path is one (an image opened from another app
     * arrives as content://...), the file otherwise.
     */
    public static Object loadModel(ImageEntity entity) {
        String path = entity.getPath();
        if (path == null) {
            // A null path gives a null model.
            return null;
        }
        // Only these three schemes are parsed as URIs; any other path, including a plain absolute
        // path, is opened as a file.
        if (path.startsWith("content:") || path.startsWith("file:") || path.startsWith("android.resource:")) {
            return Uri.parse(path);
        }
        return new File(path);
    }

    /**
     * Opens a video in a player app. Only videos that MediaStore knows (or that arrived as a
     * content URI) can be handed over; a private or trashed file cannot, and a toast says so.
     */
    private void playVideo(ImageEntity entity) {
        Uri uri = null;
        // A positive id is taken as a MediaStore video row, so the id is appended to the external
        // video content URI.
        if (entity.getId() > 0) {
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, entity.getId());
        } else if (entity.getPath() != null && entity.getPath().startsWith("content:")) {
            uri = Uri.parse(entity.getPath());
        }
        if (uri == null) {
            ToastUtils.show(activity, R.string.gv_no_video_player);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Without a known MIME type, the generic video type lets any video player answer.
        intent.setDataAndType(uri, entity.getMimeType() != null ? entity.getMimeType() : "video/*");
        // Lets the chosen player read the content URI with this app's access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, R.string.gv_no_video_player);
        }
    }

    class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final ImageView playView;

        PageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gv_preview_image);
            playView = itemView.findViewById(R.id.gv_preview_play);
            // The image fills most of the page and, once it has a listener, takes its own taps, so
            // both views are given the same handler.
            itemView.setOnClickListener(v -> onPageTapped());
            imageView.setOnClickListener(v -> onPageTapped());
            playView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // The position is read at tap time and checked against the current count, because
                // the list can shrink under an open page.
                if (position != RecyclerView.NO_POSITION && position < getItemCount()) {
                    playVideo(images.get(position));
                }
            });
        }

        void bind(ImageEntity entity) {
            // Set before the destroyed check, so the play button is right even when no image gets
            // loaded.
            playView.setVisibility(entity.isVideo() ? View.VISIBLE : View.GONE);
            // Glide refuses loads for a destroyed activity; the page is then left blank.
            if (activity.isDestroyed()) {
                return;
            }
            // fitCenter keeps the whole picture in view, where the grids crop to fill their cells.
            Glide.with(activity)
                    .load(loadModel(entity))
                    .fitCenter()
                    .error(R.drawable.image_placeholder)
                    .into(imageView);
        }
    }
}
