/*
 * Adapts an AnimationDelegate to the Drawable and Animatable contracts by forwarding sizing,
 * alpha, color filter, bounds, drawing and start/stop to the delegate. The delegate owns the
 * animator and reports each frame through the Callback installed here, which is turned into
 * invalidateSelf, so the host view redraws this drawable on every animation update.
 */
package app.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class AnimatedDrawable extends Drawable implements Animatable {

    private final AnimationDelegate delegate;
    /**
     * Ignores `who`, since the delegate passes null, and redirects invalidation and scheduling to
     * this drawable's own callback.
     */
    private final Callback callback = new Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            unscheduleSelf(what);
        }
    };

    public AnimatedDrawable(AnimationDelegate delegate) {
        this.delegate = delegate;
        delegate.setCallback(callback);
    }

    @Override
    public int getIntrinsicWidth() {
        // The delegate stores its size as floats, 56dp converted to pixels; the cast truncates any
        // fraction.
        return (int) delegate.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) delegate.height;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Skips drawing while the bounds are empty, which is before the first onBoundsChange has
        // copied any bounds into the delegate.
        if (!getBounds().isEmpty()) {
            delegate.drawFrame(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        delegate.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        delegate.setColorFilterImpl(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, because the delegate's frames may contain partly
        // transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return delegate.isRunning();
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void stop() {
        delegate.stop();
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        // Copies the new bounds into the delegate's Rect so that drawFrame works in the current
        // area.
        delegate.setBounds(bounds);
    }
}
