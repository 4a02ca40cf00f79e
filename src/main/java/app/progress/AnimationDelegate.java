/*
 * Base class for progress animations driven by one repeating, linear 0-to-1 ValueAnimator. Each
 * update passes the fraction to onAnimationProgress and then invalidates through the
 * Drawable.Callback that AnimatedDrawable installs; that leads to drawFrame, using the bounds
 * copied in by setBounds. Subclasses supply alpha, color filter, per-frame state and drawing, and
 * start calls prepareStart before the animator runs.
 */
package app.progress;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import app.util.DensityUtil;

public abstract class AnimationDelegate {

    /**
     * Final and updated in place by setBounds, so subclasses can keep a reference to it.
     */
    protected final Rect bounds = new Rect();
    protected float width;
    protected float height;
    protected long duration;
    private ValueAnimator animator;
    private Drawable.Callback callback;
    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (float) animation.getAnimatedValue();
            onAnimationProgress(progress);
            invalidateCallback();
        }
    };

    /**
     * initSize must run first, because setupAnimator reads duration.
     */
    public AnimationDelegate(Context context) {
        initSize(context);
        setupAnimator();
    }

    private void initSize(Context context) {
        width = DensityUtil.dp2px(context, 56f);
        height = DensityUtil.dp2px(context, 56f);
        // One full 0-to-1 cycle takes 1333 ms.
        duration = 1333;
    }

    protected abstract void setAlpha(int alpha);

    protected abstract void setColorFilterImpl(ColorFilter colorFilter);

    protected abstract void onAnimationProgress(float progress);

    /**
     * setCallback must be called before the animator updates; AnimatedDrawable's constructor does
     * this. Passing null as `who` works with that callback because it ignores the argument.
     */
    private void invalidateCallback() {
        callback.invalidateDrawable(null);
    }

    private void setupAnimator() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(updateListener);
    }

    protected void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    boolean isRunning() {
        return animator.isRunning();
    }

    protected abstract void prepareStart();

    void setBounds(Rect bounds) {
        this.bounds.set(bounds);
    }

    void setCallback(Drawable.Callback callback) {
        this.callback = callback;
    }

    /**
     * prepareStart runs first so a subclass can reset its state before the first update. The
     * listener, repeat count and duration are reapplied because stop removes or zeroes them.
     */
    void start() {
        prepareStart();
        animator.addUpdateListener(updateListener);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Removing the listener first means the update fired by end() neither changes the progress nor
     * triggers a redraw. Zero repeats and zero duration make end() finish the animator at once.
     */
    void stop() {
        animator.removeUpdateListener(updateListener);
        animator.setRepeatCount(0);
        animator.setDuration(0);
        animator.end();
    }

    protected abstract void drawFrame(Canvas canvas);
}
