/*
 * Lists the picker's albums and, after each new list, gathers every image of those albums on a
 * background pool. setData keeps only the non-null albums, clears the gathered list, redraws the
 * list and starts the load. The load reads a snapshot of the albums and hands its result back on
 * the UI thread, where a version counter drops the results of lists that have since been replaced.
 * The item kind follows the layout manager of the attached RecyclerView, which onAttached and
 * onDetached keep in a field.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.MediaRepository;

import locker.app.safe.applocker.R;

import thread.ThreadPool;

/**
 * The albums of the picker: a card per album (cover, name, item count) in a grid, or a row per
 * album when the list is laid out by a LinearLayoutManager. A tap opens the album's images in the
 * picker (AddPrivacyActivity.loadGroup). After each setData the images of all shown albums (of the
 * adapter's media type) are loaded in the background, for "select all" on the albums page;
 * getAllImages is null until they have arrived.
 */
public class AlbumGridAdapter extends RecyclerView.Adapter<AlbumGridAdapter.AlbumHolder> {

    private static final int TYPE_GRID = 0;
    private static final int TYPE_LIST = 1;

    private final Activity activity;
    private final int mediaType;
    /**
     * Only non-null albums, in the order given; indexes here are the adapter positions.
     */
    private final List<GroupEntity> albums = new ArrayList<>();
    /**
     * Written only on the UI thread, and replaced as a whole by an unmodifiable list, so a reader
     * never sees it half filled.
     */
    private List<ImageEntity> allImages;
    /** Raised by each setData, so that a load started for older data is dropped. */
    private int dataVersion;
    /**
     * The list this adapter is attached to, or null; getItemViewType reads it to choose between
     * grid and list items.
     */
    private RecyclerView recyclerView;

    public AlbumGridAdapter(Activity activity, int mediaType) {
        this.activity = activity;
        this.mediaType = mediaType;
    }

    public void setData(List<GroupEntity> data) {
        albums.clear();
        if (data != null) {
            for (GroupEntity album : data) {
                if (album != null) {
                    albums.add(album);
                }
            }
        }
        // Cleared before the new load starts, so getAllImages never returns images of the previous
        // albums.
        allImages = null;
        notifyDataSetChanged();
        loadAllImages();
    }

    /** The images of all shown albums, or null while they are still loading. */
    public List<ImageEntity> getAllImages() {
        return allImages;
    }

    private void loadAllImages() {
        // The increment here and the later comparison both run on the UI thread, so the counter
        // needs no locking. Example: two quick setData calls give versions 1 and 2; if load 1
        // finishes last, its result is dropped because dataVersion is already 2.
        final int version = ++dataVersion;
        // The background task reads this copy, because the next setData clears and refills albums
        // on the UI thread.
        final List<GroupEntity> snapshot = new ArrayList<>(albums);
        ThreadPool.getInstance().execute(() -> {
            List<ImageEntity> images = new ArrayList<>();
            for (GroupEntity album : snapshot) {
                // Albums are queried one after another on the pool thread; an album that yields
                // null adds nothing.
                List<ImageEntity> albumImages = MediaRepository.getInstance().queryImages(album, mediaType);
                if (albumImages != null) {
                    for (ImageEntity image : albumImages) {
                        // An image can sit in two shown groups (an album and a "recent" group).
                        if (!images.contains(image)) {
                            images.add(image);
                        }
                    }
                }
            }
            List<ImageEntity> result = Collections.unmodifiableList(images);
            // The result is published on the UI thread, so allImages and dataVersion are only ever
            // touched there.
            activity.runOnUiThread(() -> {
                if (version == dataVersion) {
                    allImages = result;
                }
            });
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Only the list that is leaving clears the field, so a late detach from an older list
        // keeps the reference to the new one.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }

    /**
     * The same adapter serves the grid and the list layout of the albums page: the layout manager
     * the list has decides which item is made, and the two kinds are never mixed up in reuse.
     */
    @Override
    public int getItemViewType(int position) {
        // Until the adapter is attached, or while a GridLayoutManager is in place, grid cards are
        // made; any other layout manager, such as a LinearLayoutManager, gets list rows.
        return recyclerView != null && !(recyclerView.getLayoutManager() instanceof GridLayoutManager) ? TYPE_LIST : TYPE_GRID;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean grid = viewType == TYPE_GRID;
        int layout = grid ? R.layout.gv_item_album_grid : R.layout.gv_item_album_list;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new AlbumHolder(view, grid);
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        holder.bind(albums.get(position));
    }

    @Override
    public void onViewRecycled(AlbumHolder holder) {
        super.onViewRecycled(holder);
        // Glide.with throws for a destroyed activity, so clearing the pending cover load is
        // skipped then.
        if (!activity.isDestroyed()) {
            Glide.with(activity).clear(holder.coverView);
        }
    }

    class AlbumHolder extends RecyclerView.ViewHolder {
        final boolean grid;
        final ImageView coverView;
        final TextView nameView;
        final TextView countView;

        AlbumHolder(View itemView, boolean grid) {
            super(itemView);
            this.grid = grid;
            coverView = itemView.findViewById(R.id.gv_album_cover);
            nameView = itemView.findViewById(R.id.gv_album_name);
            countView = itemView.findViewById(R.id.gv_album_count);
            itemView.setOnClickListener(v -> {
                // The position is read at tap time rather than at bind time, so it follows
                // insertions and removals; the size check guards a tap that lands between a data
                // change and the next layout.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < albums.size()
                        && activity instanceof AddPrivacyActivity) {
                    ((AddPrivacyActivity) activity).loadGroup(albums.get(position));
                }
            });
        }

        void bind(GroupEntity album) {
            // Only grid cards are sized, and only once the card sits inside a RecyclerView whose
            // width is known.
            if (grid && itemView.getParent() instanceof RecyclerView) {
                // The cover is as tall as the card is wide.
                RecyclerView parent = (RecyclerView) itemView.getParent();
                int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
                if (width > 0) {
                    // Example: a 1080-pixel list with 12 pixels of padding on each side and 3
                    // spans gives (1080 - 24) / 3 = 352 pixels; a layout that is not a grid counts
                    // as one span.
                    int size = width / ImageGridAdapter.spanCountOf(parent);
                    ViewGroup.LayoutParams lp = coverView.getLayoutParams();
                    // Setting the layout params requests a new layout, so it is done only when the
                    // height actually changes.
                    if (lp.height != size) {
                        lp.height = size;
                        coverView.setLayoutParams(lp);
                    }
                }
            }
            nameView.setText(album.getBucketName());
            // The count serves both as the plural selector and as the number filled into the
            // string.
            countView.setText(activity.getResources().getQuantityString(R.plurals.gv_album_item_count, album.getCount(), album.getCount()));
            // The texts are still set for a destroyed activity; only the Glide loads are skipped.
            if (activity.isDestroyed()) {
                return;
            }
            String cover = album.getCoverPath();
            // A null cover first clears any earlier load, so a recycled card cannot receive the
            // previous album's cover after the placeholder is set.
            if (cover == null) {
                Glide.with(activity).clear(coverView);
                coverView.setImageResource(R.drawable.image_placeholder);
            } else {
                // The cover path is wrapped in an ImageEntity only to reuse loadModel's choice
                // between a URI and a file.
                Object model = PreviewPagerAdapter.loadModel(new ImageEntity(cover));
                Glide.with(activity).load(model).centerCrop().error(R.drawable.image_placeholder).into(coverView);
            }
        }
    }
}
