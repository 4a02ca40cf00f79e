/*
 * Draws after the list's children a band headerHeight pixels tall at the top of the padded area,
 * titled with the adapter's group title for the first visible position. It skips drawing when that
 * first child is a header already fully in place, and otherwise looks for the next header among
 * the visible children to slide the band up ahead of it. Drawing is clipped to the padded area, so
 * a band pushed upward vanishes under the top padding.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.TextPaint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ImageGridAdapter;

import locker.app.safe.applocker.R;

/**
 * Pins the header of the group at the top of an ImageGridAdapter grid while its images scroll
 * under it: the band shows the title of the group the first visible row belongs to, and the next
 * group's header row pushes it up as it arrives.
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    private final ImageGridAdapter adapter;
    private final int headerHeight;
    private final int textPadding;
    private final Paint backgroundPaint = new Paint();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public GroupItemDecoration(Context context, ImageGridAdapter adapter) {
        this.adapter = adapter;
        this.headerHeight = context.getResources().getDimensionPixelSize(R.dimen.gv_group_header_height);
        this.textPadding = context.getResources().getDimensionPixelSize(R.dimen.gv_group_header_padding);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.gallery_background));
        textPaint.setColor(ContextCompat.getColor(context, R.color.gallery_text_primary));
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.gv_group_header_text));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Draws only for the adapter it was built with, and nothing while no children are laid
        // out.
        if (parent.getAdapter() != adapter || parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        String title = adapter.getGroupTitle(firstPosition);
        // No band while the first child has no adapter position or its group has no title.
        if (firstPosition == RecyclerView.NO_POSITION || title == null) {
            return;
        }
        // A header row already at (or below) the top edge shows itself; no band is needed.
        if (adapter.isHeader(firstPosition) && first.getTop() >= parent.getPaddingTop()) {
            return;
        }
        int top = parent.getPaddingTop();
        // The next group's header, once it reaches the band, pushes the band up.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (adapter.isHeader(position)) {
                // The band ends where this header starts. Example: header top 30, headerHeight 48,
                // so pushed is -18 and the band covers -18 to 30; a header farther down than one
                // band height leaves top unchanged.
                int pushed = child.getTop() - headerHeight;
                if (pushed < top) {
                    top = pushed;
                }
                // Only the first header below matters; any later one is farther down.
                break;
            }
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        canvas.save();
        canvas.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        canvas.drawRect(left, top, right, top + headerHeight, backgroundPaint);
        // The width leaves textPadding on both sides; a longer title is cut with an ellipsis at
        // its end.
        CharSequence text = TextUtils.ellipsize(title, textPaint, right - left - 2 * textPadding, TextUtils.TruncateAt.END);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the glyph box in the band: metrics.top is negative and bottom positive, e.g.
        // height 48, top -20, bottom 6 gives baseline top + 31.
        float baseline = top + (headerHeight - metrics.bottom - metrics.top) / 2f;
        canvas.drawText(text, 0, text.length(), left + textPadding, baseline, textPaint);
        // Restoring drops the clip so later drawing on this canvas is not limited by it.
        canvas.restore();
    }
}
