/*
 * Works out each child's offsets from its layout manager: grids split the gap across a row by span
 * position, staggered grids do the same with one span per item, and plain lists put the gap only
 * before every item but the first. In both grid kinds the first row gets no gap before it, and
 * later rows get the full space.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Leaves a gap of the given number of pixels between neighbouring items, and none at the list's
 * outer edges (the list's own padding does that). In a grid every cell loses the same width to
 * the gaps, so the columns stay equal: with 3 columns and 6px, each cell gives up 4px. A row that
 * spans the whole grid (a group header) gets no side gap.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child being removed may have no adapter position; it gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanCount = grid.getSpanCount();
            // The layout manager has assigned the cell's span before it asks for the offsets.
            int spanIndex = lp.getSpanIndex();
            int spanSize = lp.getSpanSize();
            int groupIndex = isInFirstRow(grid, position, spanCount) ? 0 : 1;
            boolean vertical = grid.getOrientation() == RecyclerView.VERTICAL;
            // Example with 3 spans and space 6: span 0 gets start 0, end 4; span 1 gets 2 and 2;
            // span 2 gets 4 and 0, so each neighbouring pair sums to 6.
            int start = spanSize >= spanCount ? 0 : space * spanIndex / spanCount;
            // For a cell over several spans, end is computed from the span after its last one; a
            // row as wide as the grid gets neither side.
            int end = spanSize >= spanCount ? 0 : space - space * (spanIndex + spanSize) / spanCount;
            // Only rows after the first get the gap before them.
            int before = groupIndex > 0 ? space : 0;
            if (vertical) {
                outRect.set(start, before, end, 0);
            } else {
                outRect.set(before, start, 0, end);
            }
        } else if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) manager;
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanCount = staggered.getSpanCount();
            // Full-span items are treated as starting at span 0 and get no side offsets.
            int spanIndex = lp.isFullSpan() ? 0 : lp.getSpanIndex();
            int start = lp.isFullSpan() ? 0 : space * spanIndex / spanCount;
            int end = lp.isFullSpan() ? 0 : space - space * (spanIndex + 1) / spanCount;
            // Here the first spanCount positions are taken as the first row, with no gap before
            // them.
            int before = position >= spanCount ? space : 0;
            if (staggered.getOrientation() == RecyclerView.VERTICAL) {
                outRect.set(start, before, end, 0);
            } else {
                outRect.set(before, start, 0, end);
            }
        } else if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            // Horizontal lists put the gap to the left of every item but the first.
            outRect.set(position > 0 ? space : 0, 0, 0, 0);
        } else {
            // Vertical lists and any other layout manager put the gap above every item but the
            // first.
            outRect.set(0, position > 0 ? space : 0, 0, 0);
        }
    }

    /**
     * Every item takes at least one span, so only the first spanCount positions can be in the
     * first row: it holds them while their span sizes add up to no more than spanCount.
     */
    private static boolean isInFirstRow(GridLayoutManager grid, int position, int spanCount) {
        if (position >= spanCount) {
            return false;
        }
        GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        int used = 0;
        // Example with 3 spans and sizes 1, 1, 3: position 2 sums to 5, more than 3, so it has
        // wrapped to the second row.
        for (int i = 0; i <= position; i++) {
            used += lookup.getSpanSize(i);
        }
        return used <= spanCount;
    }
}
