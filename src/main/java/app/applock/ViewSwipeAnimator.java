/*
 * Each frame of a 0-to-1 ValueAnimator is mapped onto the view's translation or alpha according to
 * the chosen direction. The instance listens to both the frames and the animator's lifecycle. The
 * view's size is read once in the constructor, so the view should already be laid out. Otherwise
 * width and height are 0 and the swipe directions do not move it.
 */
package app.applock;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Moves or fades a view out over 300 ms, then sets it GONE. The listener fires once a run ends,
 * whether it finished or was cancelled (a cancel is followed by the end callback).
 */
public class ViewSwipeAnimator implements
        ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener {

    private final View view;
    private final ValueAnimator animator;
    /**
     * Captured at construction; later size changes do not affect the distance travelled.
     */
    private final float viewWidth;
    private final float viewHeight;
    private final SwipeDirection direction;
    private AnimationEndListener listener;

    public ViewSwipeAnimator(View targetView, SwipeDirection dir) {
        this.view = targetView;
        if (dir == SwipeDirection.Random) {
            // Math.random()*100 lies in [0, 100), and % 5 maps it into [0, 5), so the cast gives 0
            // to 4. For example, 0.37 gives 37.0 % 5 = 2.0, which is SwipeRight; 0 falls to the
            // default, SwipeTop.
            int random = (int) (Math.random() * 100 % 5);
            switch (random) {
                case 2:  dir = SwipeDirection.SwipeRight; break;
                case 3:  dir = SwipeDirection.SwipeLeft; break;
                case 4:  dir = SwipeDirection.FadeOut; break;
                case 1:  dir = SwipeDirection.SwipeDown; break;
                default: dir = SwipeDirection.SwipeTop; break;
            }
        }
        direction = dir;
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(300L);
        animator.addUpdateListener(this);
        animator.addListener(this);
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();
    }

    public void setListener(AnimationEndListener l) {
        listener = l;
    }

    public void start() {
        // Cancelling fires onAnimationCancel and then onAnimationEnd, which hide the view and
        // notify the listener before the restart shows it again.
        if (animator.isRunning()) animator.cancel();
        animator.start();
    }

    @Override public void onAnimationCancel(Animator animation) {
        // Hides the view but does not notify the listener; that happens in onAnimationEnd, which
        // follows a cancel.
        view.setVisibility(View.GONE);
    }

    @Override public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
        if (listener != null) listener.onAnimationEnd(animation);
    }

    @Override public void onAnimationRepeat(Animator animation) {}

    @Override public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        // Random never reaches this switch, because the constructor always replaces it with a
        // concrete direction.
        switch (direction) {
            case SwipeDown:
                // Moves down by the full height at the end; e.g. a 200-pixel view is 100 pixels
                // down at progress 0.5.
                view.setTranslationY(progress * viewHeight);
                break;
            case SwipeLeft:
                view.setTranslationX(progress * -viewWidth);
                break;
            case SwipeRight:
                view.setTranslationX(progress * viewWidth);
                break;
            case FadeOut:
                // Alpha goes from 1 to 0 whatever the view's alpha was before the run.
                view.setAlpha(1.0f - progress);
                break;
            case SwipeTop:
                view.setTranslationY(progress * -viewHeight);
                break;
        }
    }

    public enum SwipeDirection {
        SwipeTop, SwipeDown, SwipeRight, SwipeLeft,
        FadeOut, Random
    }

    public interface AnimationEndListener {
        void onAnimationEnd(Animator animation);
    }
}
