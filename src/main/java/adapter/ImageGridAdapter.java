/*
 * Flattens a list of image groups into one list of header and image rows. A parallel flat list of
 * all the images is kept, and each row stores its index there, so a tapped cell can open the
 * preview at its place in the whole set. Selection state lives in the shared SelectionManager.
 * Every toggle ends in notifySelectionChanged, which rebinds all rows with a payload so that only
 * the checks and overlays are redrawn. Holders look up their row by adapter position at click
 * time, and cells make themselves square from the width of their grid.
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
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import locker.app.safe.applocker.R;

import selection.SelectionManager;

import util.TimeFormatter;

/**
 * An image grid in groups: each ImageGroupEntity gives a full-width header row (its title and a
 * toggle selecting the whole group) followed by a square cell per image. A cell's check toggles
 * the image in the shared SelectionManager; a tap on the cell opens the preview over the activity
 * (with the same selection, so images can be picked there too), or toggles the image while the
 * selection is in select mode.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_IMAGE = 1;
    /**
     * An identity token passed as the change payload; any non-empty payload list makes
     * onBindViewHolder update only the selection.
     */
    private static final Object PAYLOAD_SELECTION = new Object();

    private final Activity activity;
    private final GalleryRecyclerView recyclerView;
    private final SelectionManager selectionManager;
    /**
     * groups, rows and allImages are rebuilt together by setData and must stay in step: the
     * imageIndex of every image row points into allImages.
     */
    private final List<ImageGroupEntity> groups = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private final List<ImageEntity> allImages = new ArrayList<>();

    /** One row of the grid: a group's header (image null) or one of its images. */
    private static final class Row {
        final ImageGroupEntity group;
        final ImageEntity image;
        /** The image's index in getAllImages, -1 for a header. */
        final int imageIndex;

        Row(ImageGroupEntity group, ImageEntity image, int imageIndex) {
            this.group = group;
            this.image = image;
            this.imageIndex = imageIndex;
        }
    }

    public ImageGridAdapter(Activity activity, GalleryRecyclerView recyclerView, SelectionManager selectionManager) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.selectionManager = selectionManager;
    }

    /** Shows the given groups (null shows nothing). */
    public void setData(List<ImageGroupEntity> data) {
        groups.clear();
        rows.clear();
        allImages.clear();
        if (data != null) {
            for (ImageGroupEntity group : data) {
                if (group == null) {
                    continue;
                }
                groups.add(group);
                rows.add(new Row(group, null, -1));
                for (ImageEntity image : group.getImages()) {
                    // Example: group A with two images and group B with one give the rows [A
                    // header, A0 (0), A1 (1), B header, B0 (2)] and allImages [A0, A1, B0].
                    rows.add(new Row(group, image, allImages.size()));
                    allImages.add(image);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** Every image of every group, in grid order (read-only). */
    public List<ImageEntity> getAllImages() {
        // Returns a read-only view over the live list, not a copy, so it reflects later setData
        // calls.
        return Collections.unmodifiableList(allImages);
    }

    public int getImageCount() {
        return allImages.size();
    }

    public boolean isHeader(int position) {
        // A position out of range is not a header, so callers may pass any position.
        return position >= 0 && position < rows.size() && rows.get(position).image == null;
    }

    /** The title of the group the row at this position belongs to (for the pinned header). */
    public String getGroupTitle(int position) {
        // A position out of range, such as NO_POSITION, gives null.
        if (position < 0 || position >= rows.size()) {
            return null;
        }
        return rows.get(position).group.getTitle();
    }

    /**
     * Redraws the checks of the rows after the selection changed, without rebinding thumbnails.
     * During a layout pass the change is posted to run after it.
     */
    public void notifySelectionChanged() {
        if (rows.isEmpty()) {
            return;
        }
        // RecyclerView throws when it is notified while computing a layout, so the call is posted
        // to run again after the layout pass.
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            recyclerView.post(this::notifySelectionChanged);
            return;
        }
        // All rows are refreshed because toggling one image can also change the all-selected check
        // of its group's header.
        notifyItemRangeChanged(0, rows.size(), PAYLOAD_SELECTION);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.gv_item_image_header, parent, false));
        }
        return new ImageHolder(inflater.inflate(R.layout.gv_item_image_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row row = rows.get(position);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(row);
        } else {
            ((ImageHolder) holder).bind(row);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind, thumbnail included.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        Row row = rows.get(position);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bindSelection(row);
        } else {
            ((ImageHolder) holder).bindSelection(row);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only image cells hold a Glide load; clearing it keeps a late result from landing in a
        // reused cell. It is skipped for a destroyed activity, where Glide.with throws.
        if (holder instanceof ImageHolder && !activity.isDestroyed()) {
            Glide.with(activity).clear(((ImageHolder) holder).imageView);
        }
    }

    private Row rowAt(int position) {
        // The click listeners pass getAdapterPosition, which is NO_POSITION (-1) while a holder is
        // being removed; such taps find no row.
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    private void toggle(Row row) {
        // Flips the image's state, then redraws every check.
        selectionManager.setSelected(row.image, !selectionManager.isSelected(row.image));
        notifySelectionChanged();
    }

    private void openPreview(Row row) {
        // The flat list is copied, so the preview keeps a fixed list even if setData runs while it
        // is open; row.imageIndex is its first page. In any other activity the tap does nothing.
        if (activity instanceof BasePreviewActivity) {
            ((BasePreviewActivity) activity).openPreviewFromSource(new ArrayList<>(allImages), row.imageIndex, selectionManager);
        }
    }

    /** The number of columns of the grid the cells are laid out in. */
    public static int spanCountOf(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any layout other than a grid counts as a single column.
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    /** Makes a cell as tall as a column of its grid is wide. */
    public static void makeSquare(View itemView, RecyclerView parent) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Before the first layout the width is zero, and the cell keeps its height until a later
        // bind.
        if (width <= 0) {
            return;
        }
        // Integer division: 1000 usable pixels over 3 columns give 333-pixel cells, leaving one
        // pixel unused.
        int size = width / spanCountOf(parent);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp != null && lp.height != size) {
            lp.height = size;
            itemView.setLayoutParams(lp);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final ColorImageView checkView;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.gv_header_title);
            checkView = itemView.findViewById(R.id.gv_header_check);
            checkView.setOnClickListener(v -> {
                Row row = rowAt(getAdapterPosition());
                if (row == null) {
                    return;
                }
                List<ImageEntity> images = row.group.getImages();
                // If every image of the group is already selected, the toggle clears them all;
                // otherwise it selects them all, including those already selected.
                selectionManager.setSelected(images, !selectionManager.isAllSelected(images));
                notifySelectionChanged();
            });
        }

        void bind(Row row) {
            titleView.setText(row.group.getTitle());
            bindSelection(row);
        }

        void bindSelection(Row row) {
            checkView.setSelected(selectionManager.isAllSelected(row.group.getImages()));
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final View overlayView;
        final TextView labelView;
        final ColorImageView checkView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gv_grid_image);
            overlayView = itemView.findViewById(R.id.gv_grid_overlay);
            labelView = itemView.findViewById(R.id.gv_grid_label);
            checkView = itemView.findViewById(R.id.gv_grid_check);
            // A tap on the check always toggles; a tap elsewhere on the cell toggles only in
            // select mode and otherwise opens the preview.
            checkView.setOnClickListener(v -> {
                Row row = rowAt(getAdapterPosition());
                if (row != null && row.image != null) {
                    toggle(row);
                }
            });
            itemView.setOnClickListener(v -> {
                Row row = rowAt(getAdapterPosition());
                if (row == null || row.image == null) {
                    return;
                }
                if (selectionManager.isSelectMode()) {
                    toggle(row);
                } else {
                    openPreview(row);
                }
            });
        }

        void bind(Row row) {
            // The cell's own parent gives the width when it has one; a cell not yet attached uses
            // the adapter's list instead.
            if (itemView.getParent() instanceof RecyclerView) {
                makeSquare(itemView, (RecyclerView) itemView.getParent());
            } else if (recyclerView != null) {
                makeSquare(itemView, recyclerView);
            }
            ImageEntity image = row.image;
            // Only a video with a positive duration shows the time label; otherwise the label is
            // taken out of the layout.
            if (image.isVideo() && image.getDuration() > 0) {
                labelView.setText(TimeFormatter.formatDuration(image.getDuration()));
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
            // Glide.with throws for a destroyed activity, so the thumbnail is skipped, while the
            // label and the check are still bound.
            if (!activity.isDestroyed()) {
                Glide.with(activity)
                        .load(PreviewPagerAdapter.loadModel(image))
                        .centerCrop()
                        .error(R.drawable.image_placeholder)
                        .into(imageView);
            }
            bindSelection(row);
        }

        void bindSelection(Row row) {
            boolean selected = selectionManager.isSelected(row.image);
            checkView.setSelected(selected);
            // The overlay shows exactly when the check is on, whether the cell is bound in full or
            // by payload.
            overlayView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
