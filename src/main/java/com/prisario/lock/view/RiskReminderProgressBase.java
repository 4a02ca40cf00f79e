/*
 * A View that draws a thin white arc over a translucent full ring. setProgress clamps its inputs
 * and redraws, and onDraw turns progress over max into the sweep angle.
 */
package com.prisario.lock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that shows how much of the security check-up is done: progress of max, drawn clockwise
 * from the top over a grey track.
 */
public class RiskReminderProgressBase extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long progress;
    /**
     * Starts at 1, so onDraw never divides by zero before setProgress is called.
     */
    private long max = 1;

    public RiskReminderProgressBase(Context context) {
        this(context, null);
    }

    public RiskReminderProgressBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 6 dp stroke, converted to pixels for the screen's density.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFFFFF);
    }

    public void setProgress(long progress, long max) {
        // For example, setProgress(3, 10) sweeps 108 degrees, setProgress(15, 10) a full ring, and
        // setProgress(5, 0) also a full ring, because max becomes 1 and progress is clamped to it.
        this.max = Math.max(1, max);
        this.progress = Math.max(0, Math.min(progress, this.max));
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    public long getMax() {
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        // Inset by half the stroke so the ring's outer edge is not clipped at the view bounds.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starts at -90 degrees, which is the top, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
    }
}
