/*
 * Records an unlock pattern as an ordered list of cell indices and draws it on a square 3×3 grid.
 * Touch handling maps finger positions to cells through cellAt and feeds them to addCell, which
 * also inserts a jumped-over middle cell and notifies the listener. Lifting the finger calls
 * finishPattern, which joins the indices into a string. onDraw reads the same state: the cell
 * list, the tracking flag with the last finger position, the error flag and the hide-line setting.
 */
package lockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3×3 unlock-pattern grid in one look. Cells are numbered 0–8 row by row, and a pattern is the
 * string of its cell numbers ("0124"). Touch and callers enter cells through the same addCell
 * and finishPattern. Subclasses pick the look.
 */
public class PatternViewer extends View {
    private static final int ERROR_COLOR = 0xFFFF5252;

    /** Told of the pattern being drawn. */
    public interface Listener {
        void onPatternStart();

        void onPatternCellAdded(int count);

        void onPatternDetected(String pattern);
    }

    private final boolean dark;
    private final int lineColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<Integer> cells = new ArrayList<>();
    private Listener listener;
    private boolean lineHidden;
    private boolean error;
    /**
     * True while a finger is down; onDraw then extends the path to the finger position.
     */
    private boolean tracking;
    private float fingerX;
    private float fingerY;

    protected PatternViewer(Context context, boolean dark, int lineColor) {
        super(context);
        this.dark = dark;
        this.lineColor = lineColor;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Hides the drawn path and touched dots (the "hide pattern line" setting). */
    public void setLineHidden(boolean lineHidden) {
        this.lineHidden = lineHidden;
        invalidate();
    }

    public boolean isDark() {
        return dark;
    }

    public int getCellCount() {
        return cells.size();
    }

    /**
     * Adds cell index (0–8) to the pattern, first adding the cell it jumps over on a straight
     * line if that one is still free. Returns false for a used or invalid cell.
     */
    public boolean addCell(int index) {
        if (index < 0 || index > 8 || cells.contains(index)) {
            return false;
        }
        // The first cell starts a new attempt and clears any error colour left from the last one.
        if (cells.isEmpty()) {
            error = false;
            if (listener != null) {
                listener.onPatternStart();
            }
        } else {
            int last = cells.get(cells.size() - 1);
            // The row and column sums are twice the midpoint of the two cells, and when both are
            // even a cell lies exactly between them. For example, 0 to 8 gives sums 2 and 2,
            // middle 4; 0 to 2 gives sums 0 and 2, middle 1; 0 to 5 gives a row sum of 1, so no
            // middle. The inserted middle gets no callback of its own but counts in the size
            // reported below.
            int rows = last / 3 + index / 3;
            int cols = last % 3 + index % 3;
            int middle = rows / 2 * 3 + cols / 2;
            if (rows % 2 == 0 && cols % 2 == 0 && !cells.contains(middle)) {
                cells.add(middle);
            }
        }
        cells.add(index);
        invalidate();
        if (listener != null) {
            listener.onPatternCellAdded(cells.size());
        }
        return true;
    }

    /** Ends the pattern (the finger lifts) and reports it; nothing happens for an empty one. */
    public void finishPattern() {
        // Tracking is cleared first so that the redraw drops the segment to the finger.
        tracking = false;
        invalidate();
        // The cells stay after reporting, so the finished pattern remains drawn until clear or the
        // next touch down.
        if (cells.isEmpty() || listener == null) {
            return;
        }
        StringBuilder pattern = new StringBuilder();
        for (int cell : cells) {
            pattern.append(cell);
        }
        listener.onPatternDetected(pattern.toString());
    }

    public void clear() {
        cells.clear();
        error = false;
        tracking = false;
        invalidate();
    }

    /** Draws the current pattern in the error colour until the next clear or start. */
    public void showError() {
        error = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers 300dp but takes the smaller resolved side, which keeps the view square; the cell
        // geometry uses width only.
        int preferred = Math.round(300 * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous pattern and its error state.
                clear();
                tracking = true;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Also reached from ACTION_DOWN, so the touch-down point can already select a
                // cell.
                fingerX = event.getX();
                fingerY = event.getY();
                int cell = cellAt(fingerX, fingerY);
                // addCell invalidates when it adds a cell; otherwise this redraw keeps the
                // trailing line under the finger.
                if (cell < 0 || !addCell(cell)) {
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                finishPattern();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pattern without reporting it.
                clear();
                return true;
            default:
                return false;
        }
    }

    private float cellSize() {
        return getWidth() / 3f;
    }

    private float centerX(int cell) {
        return (cell % 3 + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        return (cell / 3 + 0.5f) * cellSize();
    }

    /** The cell whose hit circle (a third of a cell wide each way) holds the point, else -1. */
    private int cellAt(float x, float y) {
        for (int cell = 0; cell < 9; cell++) {
            // The hit radius is a third of a cell: in a 300px view, cells are 100px and the radius
            // is 33.3px, so a point between cells selects none.
            if (Math.hypot(x - centerX(cell), y - centerY(cell)) < cellSize() / 3) {
                return cell;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        int activeColor = error ? ERROR_COLOR : lineColor;
        int dotColor = dark ? 0xFFFFFFFF : 0xFF333333;
        if (!lineHidden && !cells.isEmpty()) {
            path.reset();
            path.moveTo(centerX(cells.get(0)), centerY(cells.get(0)));
            for (int i = 1; i < cells.size(); i++) {
                path.lineTo(centerX(cells.get(i)), centerY(cells.get(i)));
            }
            if (tracking) {
                path.lineTo(fingerX, fingerY);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * density);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // The path uses the active colour at alpha 0xB3, about 70%.
            paint.setColor(activeColor & 0xB3FFFFFF);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int cell = 0; cell < 9; cell++) {
            // With the line hidden, selected cells draw like idle ones, so nothing shows the
            // pattern.
            boolean shown = !lineHidden && cells.contains(cell);
            paint.setColor(shown ? activeColor : dotColor);
            // Selected cells get a 10dp dot plus a 24dp halo at alpha 0x33, about 20%; idle cells
            // get a 6dp dot.
            canvas.drawCircle(centerX(cell), centerY(cell), (shown ? 10 : 6) * density, paint);
            if (shown) {
                paint.setColor(activeColor & 0x33FFFFFF);
                canvas.drawCircle(centerX(cell), centerY(cell), 24 * density, paint);
            }
        }
    }
}
