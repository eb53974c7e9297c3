/*
 * Draws a ring, a progress arc from the top and a round pointer at the arc's end, and turns
 * touches into progress by their angle around the centre. Every progress change, from setProgress
 * or from a touch, goes through the private setProgress. That method clamps the value to 0..max,
 * notifies the listener with a fromUser flag and redraws. A touch reports onStartTrackingTouch on
 * down and onStopTrackingTouch on up or cancel.
 */
package com.gl.music.misc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: dragging around the circle picks a value from 0 to max (120 by default),
 * clockwise from the top.
 */
public class CircularSeekBar extends View {

    public interface OnSeekChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private OnSeekChangeListener listener;
    /**
     * This class never changes max, so progress counts in 120ths of a turn, 3 degrees each.
     */
    private int max = 120;
    private int progress;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to pixels for the screen density; both the ring and the arc use this
        // width.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(stroke);
        circlePaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.BLUE);
        pointerPaint.setColor(Color.BLUE);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Clamps the value: -5 gives 0 and 130 gives 120.
        progress = Math.max(0, Math.min(max, value));
        if (listener != null) {
            // Fires on every call, even when the clamped value equals the old one.
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset is twice the stroke width on each side, which leaves room for the pointer,
        // whose radius is also pad. The square uses the shorter side, anchored at the top left.
        float pad = circlePaint.getStrokeWidth() * 2;
        float size = Math.min(getWidth(), getHeight());
        bounds.set(pad, pad, size - pad, size - pad);
        canvas.drawOval(bounds, circlePaint);
        // Progress 30 of 120 gives a 90 degree sweep.
        float sweep = 360f * progress / max;
        // -90 starts the arc at the top, because canvas angles run clockwise from three o'clock.
        canvas.drawArc(bounds, -90, sweep, false, progressPaint);
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(bounds.centerX() + (float) (bounds.width() / 2 * Math.cos(angle)),
                bounds.centerY() + (float) (bounds.height() / 2 * Math.sin(angle)), pad, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float size = Math.min(getWidth(), getHeight());
        // atan2(dx, -dy) measures the angle clockwise from straight up, matching the drawing. A
        // touch right of the centre at the same height gives 90 degrees, which is progress 30.
        double angle = Math.toDegrees(Math.atan2(event.getX() - size / 2, size / 2 - event.getY()));
        // Touches left of the centre give negative angles, which are moved into 180 to 360.
        if (angle < 0) {
            angle += 360;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // The value is rounded, so a touch just left of the top, at 359 degrees (119.67),
                // gives max rather than 0.
                setProgress((int) Math.round(angle / 360 * max), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress((int) Math.round(angle / 360 * max), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                // Other actions are left to View's default handling.
                return super.onTouchEvent(event);
        }
    }
}
