/*
 * Splits touch handling in two. trackGesture watches a gesture from onInterceptTouchEvent, or from
 * onTouchEvent when no child consumed the down event, until it becomes a vertical drag. From then
 * on onTouchEvent moves the first child and decides what happens on release. The dragging flag and
 * downY are shared by both paths, and downY is reset when the drag is recognised. The
 * VelocityTracker lives from that moment until release or cancel. Only the first child is moved,
 * scaled and settled back.
 */
package com.prisario.gallery.view.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.util.DensityUtil;

/**
 * Holds a full-screen preview and lets it be dragged vertically with one finger. Dragged down, the
 * content follows the finger and shrinks a little; let go far enough down (a sixth of the height,
 * or flung down) and the listener's onDismiss is called, otherwise it springs back. Dragged up,
 * the content follows at half speed; let go more than 80dp up (or flung up) and it springs back
 * and onShowDetail is called. Sideways drags and two-finger gestures are left to the content
 * (paging, zooming).
 */
public class SlideUpLayout extends FrameLayout {

    /** Told what a finished vertical drag asked for. */
    public interface SlideUpListener {
        void onDismiss();

        void onShowDetail();
    }

    /**
     * Scale the content reaches when dragged down by the layout's full height.
     */
    private static final float MIN_SCALE = 0.7f;
    /**
     * Spring-back animation length, in milliseconds.
     */
    private static final long SETTLE_DURATION = 200;

    private SlideUpListener slideUpListener;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int detailDistance;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean dragging;

    public SlideUpLayout(Context context) {
        this(context, null);
    }

    public SlideUpLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Eight times the system's minimum fling speed, so only a clear flick counts as a fling
        // and slower releases are judged by distance.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
        detailDistance = DensityUtil.dp2px(context, 80);
    }

    public void setSlideUpListener(SlideUpListener listener) {
        this.slideUpListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackGesture(ev);
    }

    /** Follows a gesture until it turns into a one-finger vertical drag; true from then on. */
    private boolean trackGesture(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Every new gesture starts undecided, which clears a drag left over from the last
                // one.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    return true;
                }
                // A second finger, or having no content, leaves the gesture to the children.
                if (ev.getPointerCount() > 1 || getChildCount() == 0) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // The vertical movement must exceed the slop and be more than 1.5 times the
                // sideways movement. With a slop below 30, moving 30 down and 15 across starts a
                // drag, while 30 down and 25 across does not.
                if (dy > touchSlop && dy > dx * 1.5f) {
                    dragging = true;
                    // The drag starts from where it was recognised, so the content does not jump.
                    downY = ev.getY();
                    obtainTracker().addMovement(ev);
                    if (getParent() != null) {
                        // Keeps an enclosing parent from taking the gesture away mid-drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // No child took the gesture: follow it here so the content can still be dragged.
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                trackGesture(ev);
            }
            if (!dragging) {
                // Returning true for the down event keeps the following events coming here, so a
                // later move can still start a drag.
                return action == MotionEvent.ACTION_DOWN || super.onTouchEvent(ev);
            }
            return true;
        }
        obtainTracker().addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // While a second finger is down the content stays where it is rather than
                // following either finger.
                if (ev.getPointerCount() > 1) {
                    break;
                }
                applyOffset(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
                finishDrag(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settleBack();
                recycleTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void applyOffset(float offset) {
        View content = getChildAt(0);
        if (content == null) {
            return;
        }
        if (offset > 0) {
            // The scale falls linearly with the share of the height dragged. Dragging 300 px down
            // in a 1200 px layout gives a fraction of 0.25 and a scale of 1 − 0.3 × 0.25 = 0.925.
            // Math.max(1, …) avoids dividing by zero before layout.
            float fraction = Math.min(1f, offset / Math.max(1, getHeight()));
            float scale = 1f - (1f - MIN_SCALE) * fraction;
            content.setTranslationY(offset);
            content.setScaleX(scale);
            content.setScaleY(scale);
        } else {
            // Upward drags move at half the finger's distance and never scale.
            content.setTranslationY(offset / 2);
            content.setScaleX(1f);
            content.setScaleY(1f);
        }
    }

    private void finishDrag(float offset) {
        dragging = false;
        VelocityTracker tracker = obtainTracker();
        // Units of 1000 give pixels per second, comparable with minFlingVelocity. The tracker is
        // recycled right after its velocity is read.
        tracker.computeCurrentVelocity(1000);
        float velocity = tracker.getYVelocity();
        recycleTracker();
        // A fling counts only in the direction the content was moved. A quick flick up after
        // dragging down is therefore neither a downward nor an upward fling.
        boolean flungDown = velocity > minFlingVelocity && offset > 0;
        boolean flungUp = velocity < -minFlingVelocity && offset < 0;
        // Dismiss is checked first: in a 1200 px layout a release more than 200 px down dismisses.
        // With a listener the content is left where it is for the listener to act on; without one
        // it springs back.
        if (offset > getHeight() / 6f || flungDown) {
            if (slideUpListener != null) {
                slideUpListener.onDismiss();
            } else {
                settleBack();
            }
        } else if (-offset > detailDistance || flungUp) {
            settleBack();
            if (slideUpListener != null) {
                slideUpListener.onShowDetail();
            }
        } else {
            settleBack();
        }
    }

    private void settleBack() {
        View content = getChildAt(0);
        if (content != null) {
            content.animate().translationY(0).scaleX(1f).scaleY(1f).setDuration(SETTLE_DURATION).start();
        }
    }

    /**
     * Created lazily when a drag starts and released by recycleTracker, so no tracker is held
     * between gestures.
     */
    private VelocityTracker obtainTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
