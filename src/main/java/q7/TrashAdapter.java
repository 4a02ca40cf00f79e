/*
 * Keeps its own copy of the trash list and its own SelectionManager, and turns taps, long presses
 * and slide callbacks into selection changes. It redraws those changes with a selection-only
 * payload, so the checks update without reloading thumbnails. attach must be called for sliding to
 * work. It registers the adapter with the layout and stores the grid, which is needed to delay
 * redraws during layout. A slide is tracked by an anchor, its last end and a snapshot of the
 * selection, so each move can grow or shrink the run it covers.
 */
package q7;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import adapter.ImageGridAdapter;
import adapter.PreviewPagerAdapter;

import locker.app.safe.applocker.R;

import selection.SelectionManager;

import util.Constants;

/**
 * The trash grid: a square cell per trashed item with how many days it has left before it is
 * deleted for good (hidden when trashed items are kept forever, Constants.trashKeepDays -1). A tap
 * previews the trash from that item; a long press starts select mode with that item selected, and
 * in select mode taps toggle items and a finger slid across the grid selects (or clears) a run of
 * items. The selection lives in the adapter's own SelectionManager.
 */
public class TrashAdapter extends RecyclerView.Adapter<TrashAdapter.TrashHolder>
        implements SlidingSelectLayout.OnSlidingSelectListener {

    /**
     * One day in milliseconds, 86,400,000, held as a long so that day arithmetic on timestamps
     * stays in long.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * A marker passed only by its identity; any non-empty payload list makes onBindViewHolder
     * refresh just the check and the overlay.
     */
    private static final Object PAYLOAD_SELECTION = new Object();

    private final Activity activity;
    private final SelectionManager selectionManager = new SelectionManager();
    /**
     * Only setItems fills this list; grid and slide positions index straight into it.
     */
    private final List<ImageEntity> items = new ArrayList<>();
    private SlidingSelectLayout slidingSelectLayout;
    private GalleryRecyclerView recyclerView;

    /** The selection as it was when the current slide began, to restore items the slide leaves. */
    private final Set<ImageEntity> selectedBeforeSlide = new HashSet<>();
    /** Whether the current slide selects (true) or clears (false) the items it covers. */
    private boolean slideSelects;
    /**
     * The anchor of the current slide, or NO_POSITION when no slide is active, in which case
     * onSlidingSelect ignores moves.
     */
    private int slideStart = RecyclerView.NO_POSITION;
    /**
     * The last end reported for this slide; together with slideStart it gives the run covered
     * before a move, so items the move drops can be restored.
     */
    private int slideEnd = RecyclerView.NO_POSITION;
    /** Set by a long press, whose item is already selected: a slide from it goes on selecting. */
    private int longPressPosition = RecyclerView.NO_POSITION;

    public TrashAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Connects the grid and the layout around it, so that sliding a finger selects items. */
    public void attach(SlidingSelectLayout slidingSelectLayout, GalleryRecyclerView recyclerView) {
        this.slidingSelectLayout = slidingSelectLayout;
        this.recyclerView = recyclerView;
        // Without the layout the grid still works, just without sliding selection; the grid
        // reference is kept either way for delayed redraws and cell sizing.
        if (slidingSelectLayout != null) {
            slidingSelectLayout.setOnSlidingSelectListener(recyclerView, this);
        }
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public void enterSelectMode() {
        selectionManager.setSelectMode(true);
        // A full rebind with no payload, so every cell shows or hides its check.
        notifyItemRangeChanged(0, items.size());
    }

    /** Leaves select mode, which clears the selection. */
    public void exitSelectMode() {
        selectionManager.setSelectMode(false);
        notifyItemRangeChanged(0, items.size());
    }

    /** Selects every item, or clears the selection. */
    public void selectAll(boolean select) {
        if (select) {
            selectionManager.setSelected(items, true);
        } else {
            selectionManager.setSelected(new ArrayList<>(selectionManager.getSelected()), false);
        }
        notifySelectionChanged();
    }

    /**
     * Shows these items (a copy is kept). Selected items that are no longer in the trash (restored
     * or deleted) leave the selection.
     */
    public void setItems(List<ImageEntity> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Example: with {a, b} selected and new items {b, c}, gone is {a}, which is deselected
        // while b stays selected.
        List<ImageEntity> gone = new ArrayList<>(selectionManager.getSelected());
        gone.removeAll(items);
        if (!gone.isEmpty()) {
            selectionManager.setSelected(gone, false);
        }
        notifyDataSetChanged();
    }

    /** The items shown (the adapter's own list). */
    public List<ImageEntity> getItems() {
        return items;
    }

    /** Redraws the checks after the selection changed. */
    public void notifySelectionChanged() {
        if (items.isEmpty()) {
            return;
        }
        // RecyclerView throws IllegalStateException on change notifications while it computes a
        // layout, so the redraw is posted to run after the layout.
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            recyclerView.post(this::notifySelectionChanged);
            return;
        }
        notifyItemRangeChanged(0, items.size(), PAYLOAD_SELECTION);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TrashHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrashHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gv_item_image_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(TrashHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public void onBindViewHolder(TrashHolder holder, int position, List<Object> payloads) {
        // With no payload the cell is fully bound with thumbnail and label; any payload updates
        // only the selection views.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.bindSelection(items.get(position));
        }
    }

    @Override
    public void onViewRecycled(TrashHolder holder) {
        super.onViewRecycled(holder);
        // Clears the cell's pending load so a recycled cell does not receive an earlier item's
        // image; Glide.with rejects a destroyed activity, hence the check.
        if (!activity.isDestroyed()) {
            Glide.with(activity).clear(holder.imageView);
        }
    }

    /**
     * Whole days left before the item is deleted for good, rounding up, or -1 when that is not
     * shown: items are kept forever, or the item's trash time is unknown.
     */
    static int daysLeft(ImageEntity item, int keepDays, long now) {
        // A negative keepDays (kept forever) or a delete time of zero or less (unknown) both hide
        // the label.
        if (keepDays < 0 || item.getDeleteTime() <= 0) {
            return -1;
        }
        long remaining = item.getDeleteTime() + keepDays * DAY_MILLIS - now;
        // Rounds up by adding one day less a millisecond before dividing: with 30 keep days, an
        // item trashed 29.5 days ago has half a day left and shows 1. Overdue items give a
        // quotient of zero or less, which is clamped to 0.
        return (int) Math.max(0, (remaining + DAY_MILLIS - 1) / DAY_MILLIS);
    }

    private void toggle(int position) {
        // A tap ends the long-press state, so a later slide from that item is judged by its
        // current selection.
        longPressPosition = RecyclerView.NO_POSITION;
        ImageEntity item = items.get(position);
        selectionManager.setSelected(item, !selectionManager.isSelected(item));
        notifySelectionChanged();
    }

    // Sliding selection (SlidingSelectLayout.OnSlidingSelectListener)

    @Override
    public boolean isSlidingEnabled() {
        return selectionManager.isSelectMode();
    }

    @Override
    public void onSlidingStart(int position) {
        // An out-of-range start leaves no anchor, so moves are ignored until the next valid start.
        if (position < 0 || position >= items.size()) {
            slideStart = RecyclerView.NO_POSITION;
            return;
        }
        selectedBeforeSlide.clear();
        selectedBeforeSlide.addAll(selectionManager.getSelected());
        // A slide selects unless it starts on a selected item, which makes it clear instead; the
        // item a long press has just selected counts as unselected.
        if (position == longPressPosition) {
            selectedBeforeSlide.remove(items.get(position));
            slideSelects = true;
        } else {
            slideSelects = !selectionManager.isSelected(items.get(position));
        }
        // Cleared here, so only the slide that follows the long press treats that item as
        // unselected.
        longPressPosition = RecyclerView.NO_POSITION;
        slideStart = position;
        slideEnd = position;
    }

    @Override
    public void onSlidingSelect(int start, int end) {
        // The run is measured from the stored anchor, not from the start argument; end must be a
        // valid index because it is read from items.
        if (slideStart == RecyclerView.NO_POSITION || end < 0 || end >= items.size()) {
            return;
        }
        // The loop spans both the old and the new run, so items that this move uncovers are
        // reached and restored.
        int oldLow = Math.min(slideStart, slideEnd);
        int oldHigh = Math.max(slideStart, slideEnd);
        slideEnd = end;
        int low = Math.min(slideStart, end);
        int high = Math.max(slideStart, end);
        List<ImageEntity> covered = new ArrayList<>();
        List<ImageEntity> restoreSelected = new ArrayList<>();
        List<ImageEntity> restoreCleared = new ArrayList<>();
        // Example: anchor 5, previous end 8, new end 6. The loop runs from 5 to 8, items 5 and 6
        // take slideSelects, and items 7 and 8 go back to their state in the snapshot.
        for (int i = Math.min(low, oldLow); i <= Math.max(high, oldHigh); i++) {
            ImageEntity item = items.get(i);
            if (i >= low && i <= high) {
                covered.add(item);
            } else if (selectedBeforeSlide.contains(item)) {
                restoreSelected.add(item);
            } else {
                restoreCleared.add(item);
            }
        }
        // The three lists are disjoint, so their order does not change the result; each call
        // notifies the count listener only if it changed something.
        selectionManager.setSelected(covered, slideSelects);
        selectionManager.setSelected(restoreSelected, true);
        selectionManager.setSelected(restoreCleared, false);
        notifySelectionChanged();
    }

    @Override
    public void onSlidingEnd() {
        slideStart = RecyclerView.NO_POSITION;
        slideEnd = RecyclerView.NO_POSITION;
        selectedBeforeSlide.clear();
    }

    class TrashHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final View overlayView;
        final TextView labelView;
        final ColorImageView checkView;

        TrashHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gv_grid_image);
            overlayView = itemView.findViewById(R.id.gv_grid_overlay);
            labelView = itemView.findViewById(R.id.gv_grid_label);
            checkView = itemView.findViewById(R.id.gv_grid_check);
            itemView.setOnClickListener(v -> onClick());
            checkView.setOnClickListener(v -> onClick());
            itemView.setOnLongClickListener(v -> onLongClick());
        }

        private void onClick() {
            int position = getAdapterPosition();
            // getAdapterPosition is NO_POSITION for a cell being removed or awaiting layout; the
            // size check guards a position left stale by setItems.
            if (position == RecyclerView.NO_POSITION || position >= items.size()) {
                return;
            }
            if (selectionManager.isSelectMode()) {
                toggle(position);
            } else if (activity instanceof BaseGalleryActivity) {
                // Outside a BaseGalleryActivity a tap outside select mode does nothing.
                PhotoPreviewTrashActivity.startPreview((BaseGalleryActivity) activity, items, position);
            }
        }

        private boolean onLongClick() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || position >= items.size()) {
                return false;
            }
            if (!selectionManager.isSelectMode()) {
                enterSelectMode();
                selectionManager.setSelected(items.get(position), true);
                notifySelectionChanged();
                longPressPosition = position;
            } else {
                // In select mode, a long press on a selected item leaves no mark, so a slide from
                // it clears; an unselected item is selected and marked.
                longPressPosition = selectionManager.isSelected(items.get(position)) ? RecyclerView.NO_POSITION : position;
                if (longPressPosition != RecyclerView.NO_POSITION) {
                    selectionManager.setSelected(items.get(position), true);
                    notifySelectionChanged();
                }
            }
            // Keeping the finger down and moving it goes on selecting from this item.
            if (slidingSelectLayout != null) {
                slidingSelectLayout.startSliding(position);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        void bind(ImageEntity item) {
            // The cell is sized from its RecyclerView parent when it has one, and otherwise from
            // the attached grid.
            if (itemView.getParent() instanceof RecyclerView) {
                ImageGridAdapter.makeSquare(itemView, (RecyclerView) itemView.getParent());
            } else if (recyclerView != null) {
                ImageGridAdapter.makeSquare(itemView, recyclerView);
            }
            int days = daysLeft(item, Constants.trashKeepDays, System.currentTimeMillis());
            if (days >= 0) {
                // getQuantityString picks the plural form for days and formats the number into it.
                labelView.setText(activity.getResources().getQuantityString(R.plurals.gv_trash_days_left, days, days));
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
            if (!activity.isDestroyed()) {
                Glide.with(activity)
                        .load(PreviewPagerAdapter.loadModel(item))
                        .centerCrop()
                        .error(R.drawable.image_placeholder)
                        .into(imageView);
            }
            bindSelection(item);
        }

        void bindSelection(ImageEntity item) {
            boolean selectMode = selectionManager.isSelectMode();
            // A selection shows only in select mode, even if the manager still holds items.
            boolean selected = selectMode && selectionManager.isSelected(item);
            checkView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            checkView.setSelected(selected);
            overlayView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
