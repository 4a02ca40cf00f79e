package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtil;

/**
 * Wraps a grid so that a finger dragged across its items selects them. While its listener allows
 * it (in select mode), a drag that starts on an item and first moves sideways becomes a sliding
 * selection instead of a scroll; so does a drag continued after startSliding (called from an item's
 * long press). The listener is told the item where the slide began and, as the finger moves, the
 * item now under it: everything between the two belongs to the slide. Near the top or bottom edge
 * the list scrolls on by itself so the slide can go on past the screen.
 */
public class SlidingSelectLayout extends FrameLayout {

    /** Receives a sliding selection over the adapter positions of the list. */
    public interface OnSlidingSelectListener {
        /** Whether a sideways drag may start a slide now (usually: the list is in select mode). */
        boolean isSlidingEnabled();

        /** The slide began on the item at this position. */
        void onSlidingStart(int position);

        /** The slide now covers the items from start to end (either order), both included. */
        void onSlidingSelect(int start, int end);

        /** The finger was lifted. */
        void onSlidingEnd();
    }

    private RecyclerView recyclerView;
    private OnSlidingSelectListener listener;
    private final int touchSlop;
    private final int autoScrollZone;
    private final int autoScrollStep;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private int downPosition = RecyclerView.NO_POSITION;
    private int startPosition = RecyclerView.NO_POSITION;
    private int lastPosition = RecyclerView.NO_POSITION;
    private boolean sliding;
    private boolean armed;
    private int autoScrollDirection;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (!sliding || autoScrollDirection == 0 || recyclerView == null) {
                return;
            }
            if (recyclerView.canScrollVertically(autoScrollDirection)) {
                recyclerView.scrollBy(0, autoScrollDirection * autoScrollStep);
                updateSlide(lastX, lastY);
                postOnAnimation(this);
            }
        }
    };

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        autoScrollZone = DensityUtil.dp2px(context, 56);
        autoScrollStep = DensityUtil.dp2px(context, 10);
    }

    /**
     * Sets the list whose items are slid over (it should be inside this layout) and the listener
     * that turns a slide into a selection.
     */
    public void setOnSlidingSelectListener(RecyclerView recyclerView, OnSlidingSelectListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /**
     * Starts a slide at once from the given position, for the drag that goes on after an item's
     * long press.
     */
    public void startSliding(int position) {
        if (listener == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        armed = true;
        downPosition = position;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener == null || recyclerView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                lastY = downY;
                armed = false;
                downPosition = positionAt(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (armed) {
                    beginSlide(ev.getX(), ev.getY());
                    return true;
                }
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (downPosition != RecyclerView.NO_POSITION && listener.isSlidingEnabled()
                        && dx > touchSlop && dx > dy * 1.5f) {
                    beginSlide(ev.getX(), ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                armed = false;
                break;
            default:
                break;
        }
        return sliding || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                lastY = ev.getY();
                updateSlide(lastX, lastY);
                updateAutoScroll(lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endSlide();
                break;
            default:
                break;
        }
        return true;
    }

    private void beginSlide(float x, float y) {
        sliding = true;
        armed = false;
        startPosition = downPosition;
        lastPosition = startPosition;
        lastX = x;
        lastY = y;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        listener.onSlidingStart(startPosition);
        listener.onSlidingSelect(startPosition, startPosition);
    }

    private void updateSlide(float x, float y) {
        // Over a gap between items the slide keeps its last end.
        int position = positionAt(x, y);
        if (position != RecyclerView.NO_POSITION && position != lastPosition) {
            lastPosition = position;
            listener.onSlidingSelect(startPosition, position);
        }
    }

    private void updateAutoScroll(float y) {
        int direction = 0;
        int top = 0;
        int bottom = getHeight();
        if (y < top + autoScrollZone) {
            direction = -1;
        } else if (y > bottom - autoScrollZone) {
            direction = 1;
        }
        if (direction != autoScrollDirection) {
            autoScrollDirection = direction;
            removeCallbacks(autoScroll);
            if (direction != 0) {
                postOnAnimation(autoScroll);
            }
        }
    }

    private void endSlide() {
        sliding = false;
        armed = false;
        autoScrollDirection = 0;
        removeCallbacks(autoScroll);
        listener.onSlidingEnd();
    }

    /** The adapter position of the item at the point (in this layout's coordinates), if any. */
    private int positionAt(float x, float y) {
        // The list may sit deeper than a direct child: its offset is summed up to this layout.
        float localX = x;
        float localY = y;
        View view = recyclerView;
        while (view != null && view != this) {
            View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
            localX -= view.getLeft() - (parent == null ? 0 : parent.getScrollX());
            localY -= view.getTop() - (parent == null ? 0 : parent.getScrollY());
            view = parent;
        }
        if (view == null) {
            return RecyclerView.NO_POSITION;
        }
        View child = recyclerView.findChildViewUnder(localX, localY);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
