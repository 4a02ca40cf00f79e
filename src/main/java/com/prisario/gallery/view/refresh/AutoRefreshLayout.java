package com.prisario.gallery.view.refresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import app.util.DensityUtil;

import locker.app.safe.applocker.R;

/**
 * Pull to refresh around a list. When the refresh target (the list) is at its top, a downward drag
 * pulls a round spinner in from the top edge; let go once it is pulled far enough and the listener's
 * onRefresh runs while the spinner turns. The refresh ends by itself (the "auto" in the name)
 * after a second, since the work it starts (a reload, a media scan) reports back through its own
 * events. Pulling is off in select mode (setSelectModel(true)).
 */
public class AutoRefreshLayout extends FrameLayout {

    /** Told when a pull was released far enough to refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final long REFRESH_DURATION = 1000;
    private static final long ANIMATION_DURATION = 200;
    private static final float DRAG_RATE = 0.5f;

    private OnRefreshListener onRefreshListener;
    private View refreshTarget;
    private boolean selectModel;
    private boolean refreshing;
    private boolean pulling;
    private float downX;
    private float downY;
    private final int touchSlop;
    private final int indicatorSize;
    private final int triggerDistance;
    private final int restingOffset;
    private final FrameLayout indicator;
    private final ProgressBar progressBar;

    private final Runnable finishRefresh = this::finishRefreshing;

    public AutoRefreshLayout(Context context) {
        this(context, null);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorSize = DensityUtil.dp2px(context, 40);
        triggerDistance = DensityUtil.dp2px(context, 72);
        restingOffset = DensityUtil.dp2px(context, 16);

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(context, R.color.gv_refresh_background));
        indicator = new FrameLayout(context);
        indicator.setBackground(circle);
        indicator.setElevation(DensityUtil.dp2px(context, 4));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.theme_color)));
        int padding = DensityUtil.dp2px(context, 8);
        indicator.setPadding(padding, padding, padding, padding);
        indicator.addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams params = new LayoutParams(indicatorSize, indicatorSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        addView(indicator, params);
        hideIndicator();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** The view whose scroll position decides whether a pull may start: only at its top. */
    public void setRefreshTarget(View target) {
        this.refreshTarget = target;
    }

    /** True turns pulling off (select mode) and drops a pull in progress. */
    public void setSelectModel(boolean selectModel) {
        this.selectModel = selectModel;
        if (selectModel && pulling) {
            pulling = false;
            animateIndicatorTo(-indicatorSize);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Children inflated after the indicator must not cover it.
        if (indicator != null && child != indicator) {
            indicator.bringToFront();
        }
    }

    private void hideIndicator() {
        indicator.setTranslationY(-indicatorSize);
        indicator.setVisibility(View.INVISIBLE);
    }

    private boolean canPull() {
        if (selectModel || refreshing || !isEnabled()) {
            return false;
        }
        View target = refreshTarget;
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != indicator) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        // A hidden target (an empty list with its empty view shown) counts as being at its top.
        return target == null || target.getVisibility() != View.VISIBLE || !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackGesture(ev);
        return pulling;
    }

    /**
     * Follows a gesture until it turns into a pull: a downward move past the touch slop, more down
     * than sideways, while the target is at its top.
     */
    private void trackGesture(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = Math.abs(ev.getX() - downX);
                if (!pulling && dy > touchSlop && dy > dx && canPull()) {
                    pulling = true;
                    // Measured from where the pull was recognised, so the spinner does not jump.
                    downY = ev.getY();
                    indicator.animate().cancel();
                    indicator.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            // No child took the gesture (an empty page shows a plain empty view): follow it here,
            // so a pull works there too.
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                trackGesture(ev);
            }
            if (!pulling) {
                return action == MotionEvent.ACTION_DOWN && !selectModel || super.onTouchEvent(ev);
            }
            return true;
        }
        float pulled = Math.max(0, (ev.getY() - downY) * DRAG_RATE);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float max = triggerDistance * 1.5f;
                indicator.setTranslationY(-indicatorSize + Math.min(pulled, max));
                indicator.setRotation(pulled * 2);
                break;
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (pulled >= triggerDistance && !selectModel) {
                    startRefreshing();
                } else {
                    animateIndicatorTo(-indicatorSize);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                animateIndicatorTo(-indicatorSize);
                break;
            default:
                break;
        }
        return true;
    }

    private void startRefreshing() {
        refreshing = true;
        indicator.animate().translationY(restingOffset).rotation(0).setDuration(ANIMATION_DURATION).start();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
        removeCallbacks(finishRefresh);
        postDelayed(finishRefresh, REFRESH_DURATION);
    }

    private void finishRefreshing() {
        refreshing = false;
        animateIndicatorTo(-indicatorSize);
    }

    private void animateIndicatorTo(float translationY) {
        indicator.animate().translationY(translationY).setDuration(ANIMATION_DURATION)
                .withEndAction(() -> {
                    if (!pulling && !refreshing) {
                        hideIndicator();
                    }
                }).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(finishRefresh);
        refreshing = false;
        pulling = false;
        hideIndicator();
        super.onDetachedFromWindow();
    }
}
