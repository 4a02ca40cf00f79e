/*
 * Draws the image through two matrices. base maps the drawable into the view using computeBase,
 * which is fit-centre here, and user holds the zoom and pan on top of it, so getScale reads the
 * zoom straight from user. Every change goes through apply, which composes base then user,
 * corrects the pan so the image stays over the view, and sets the result as the image matrix. fit
 * rebuilds base and resets user whenever the drawable or the view size changes, which also throws
 * away any zoom.
 */
package com.prisario.gallery.view.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms: pinch to scale (1×–4×), double tap to toggle 1×/2.5×, drag to pan a
 * zoomed image. The image first fits inside the view; subclasses may choose another base fit.
 * While zoomed it keeps the touches from its scrolling parent.
 */
public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    /**
     * Maps the drawable into the view at zoom 1. It changes only in fit.
     */
    private final Matrix base = new Matrix();
    /**
     * Zoom and pan applied after base. It is reset to identity by fit.
     */
    private final Matrix user = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array for reading matrix values.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ValueAnimator animator;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1.01 counts as zoomed, so a double tap returns to 1; otherwise it
                // zooms to 2.5. The zoom is centred on the view, not on the tap point.
                setScale(getScale() > 1.01f ? 1f : 2.5f, true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll deltas are the distance moved since the last event, turned into a
                // translation. apply then limits it, so an image that fits the view along an axis
                // does not move along that axis.
                user.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        fit();
    }

    /** The zoom over the base fit: 1 = not zoomed. */
    public float getScale() {
        user.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Zooms to scale (kept within 1–4) about the view's centre, animated or at once. */
    public void setScale(float scale, boolean animate) {
        // Clamps the request: 0.5 becomes 1 and 6 becomes 4.
        float target = Math.max(1f, Math.min(scale, MAX_SCALE));
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            // zoom takes a factor relative to the current zoom: going from 2 to 1 passes 0.5.
            zoom(target / getScale(), getWidth() / 2f, getHeight() / 2f);
            return;
        }
        animator = ValueAnimator.ofFloat(getScale(), target).setDuration(200);
        // Each frame converts the animated absolute scale into a factor against the current zoom,
        // so the zoom lands on the target.
        animator.addUpdateListener(a -> zoom((float) a.getAnimatedValue() / getScale(), getWidth() / 2f, getHeight() / 2f));
        animator.start();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor sets an XML src before the fields exist.
        if (scaleDetector != null) {
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Lets the parent take the gesture only while the image is at about 1× and a single finger
        // is down.
        getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
        return true;
    }

    /** The base fit of an image src in the view dst: fit-centre here. */
    protected void computeBase(RectF src, RectF dst, Matrix base) {
        base.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private void fit() {
        Drawable drawable = getDrawable();
        base.reset();
        user.reset();
        // Without a laid-out width or a positive intrinsic width, base stays the identity matrix.
        if (drawable != null && getWidth() > 0 && drawable.getIntrinsicWidth() > 0) {
            computeBase(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), base);
        }
        apply();
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamps the resulting zoom to 1–4, then applies only the factor that is still reachable.
        // At 3.5, a pinch factor of 2 gives a scale of 4 and f = 4 / 3.5 ≈ 1.14.
        float scale = Math.max(1f, Math.min(getScale() * factor, MAX_SCALE));
        float f = scale / getScale();
        user.postScale(f, f, focusX, focusY);
        apply();
    }

    /** Keeps the image over the view (centred when smaller) and shows it. */
    private void apply() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            drawMatrix.set(base);
            drawMatrix.postConcat(user);
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            // Measures where base and user place the image and adds the correction to user.
            // drawMatrix is then rebuilt below so it includes that shift.
            user.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        }
        drawMatrix.set(base);
        drawMatrix.postConcat(user);
        setImageMatrix(drawMatrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // When the image fits along this axis it is centred. An image 600 wide starting at 100
            // in a 1000-wide view shifts by (1000 − 600) / 2 − 100 = 100, which puts it at 200.
            return (size - (end - start)) / 2 - start;
        }
        // When the image is larger than the view, any gap at either edge is closed. A start of 50
        // shifts by −50, an end of 900 in a 1000 view shifts by 100, and an image already covering
        // the view does not move.
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
