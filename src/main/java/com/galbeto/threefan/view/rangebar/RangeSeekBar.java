/*
 * Draws a track with one or two round thumbs and maps values to x positions linearly across the
 * padded width, inset by the thumb radius on both ends. Values change through setProgress or by
 * dragging; both paths clamp so that min ≤ left ≤ right ≤ max, then changed() redraws and notifies
 * the listener. A drag picks its thumb on ACTION_DOWN and stores it in trackingLeft. It moves that
 * thumb on each ACTION_MOVE, and the listener is told when tracking starts and stops.
 */
package com.galbeto.threefan.view.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with one thumb, or two over a range. Layout attributes: android:min and android:max
 * (default 0 and 100), android:progress (the left or only thumb, default min) and
 * android:secondaryProgress (the right thumb; giving it makes the bar a range, as does
 * setProgress(left, right)).
 */
public class RangeSeekBar extends View {

    // obtainStyledAttributes needs these in increasing id order.
    private static final int[] ATTRS = {android.R.attr.max, android.R.attr.progress,
            android.R.attr.secondaryProgress, android.R.attr.min};

    private final float min;
    private final float max;
    private float left;
    private float right;
    /**
     * Set only by the constructor or setProgress(left, right), and never reset to false. In single
     * mode, right stays at max.
     */
    private boolean range;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final int accent;
    // The thumb being dragged: true left, false right, null none.
    private Boolean trackingLeft;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // Indexes follow the positions in ATTRS: 0 max, 1 progress, 2 secondaryProgress, 3 min.
        // Every value is read as an int.
        max = a.getInt(0, 100);
        min = a.getInt(3, 0);
        left = a.getInt(1, (int) min);
        range = a.hasValue(2);
        right = range ? a.getInt(2, (int) max) : max;
        a.recycle();
        // Thumb radius of 10dp in pixels; it also insets both track ends so thumbs at min and max
        // are drawn whole.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        TypedValue value = new TypedValue();
        // resolveAttribute fills value.data only when it returns true; otherwise Color.BLUE is
        // used.
        accent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) ? value.data : Color.BLUE;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the left (or only) thumb, kept between min and the right thumb.
     */
    public void setProgress(float value) {
        left = clamp(value, min, range ? right : max);
        changed(false);
    }

    /**
     * Sets both thumbs, making the bar a range.
     */
    public void setProgress(float leftValue, float rightValue) {
        range = true;
        left = clamp(leftValue, min, max);
        // Right is clamped from the new left, so setProgress(70, 40) leaves both thumbs at 70.
        right = clamp(rightValue, left, max);
        changed(false);
    }

    private void changed(boolean fromUser) {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, fromUser);
        }
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }

    private float xOf(float value) {
        float start = getPaddingLeft() + radius;
        float end = getWidth() - getPaddingRight() - radius;
        // Example: min 0, max 100, no padding, radius 30, width 660 gives start 30 and end 630, so
        // value 25 sits at 30 + 0.25 × 600 = 180. When max equals min, every value maps to start.
        return start + (max == min ? 0 : (value - min) / (max - min) * (end - start));
    }

    private float valueAt(float x) {
        float start = getPaddingLeft() + radius;
        float end = getWidth() - getPaddingRight() - radius;
        // A track with zero or negative length, as before layout, yields min; otherwise the
        // inverse of xOf is clamped to the value range.
        return end <= start ? min : clamp(min + (x - start) / (end - start) * (max - min), min, max);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the thumb diameter plus vertical padding plus two pixels; width follows the
        // parent's spec.
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 2;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int color = isEnabled() ? accent : Color.GRAY;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(min), y, xOf(max), y, paint);
        paint.setColor(color);
        // In range mode the colored segment spans the two thumbs; with one thumb it runs from min
        // to that thumb.
        canvas.drawLine(range ? xOf(left) : xOf(min), y, range ? xOf(right) : xOf(left), y, paint);
        drawThumb(canvas, xOf(left), y, color);
        if (range) {
            drawThumb(canvas, xOf(right), y, color);
        }
    }

    private void drawThumb(Canvas canvas, float x, float y, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // With a 2-pixel stroke centred on radius − 1, the ring reaches exactly radius.
        canvas.drawCircle(x, y, radius - 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(color);
        canvas.drawCircle(x, y, radius - 1, paint);
        // Style goes back to FILL, but strokeWidth stays 2 until onDraw sets it again for the
        // track.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume the touch, so it reaches views behind it.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the side of the touch decides.
                float toLeft = Math.abs(x - xOf(left));
                float toRight = Math.abs(x - xOf(right));
                // In single mode the left thumb is always taken. When both thumbs sit at the same
                // x, a touch at or left of them takes the left thumb and one to the right takes
                // the right, so a stacked pair can be pulled apart either way.
                trackingLeft = !range || toLeft < toRight || (toLeft == toRight && x <= xOf(left));
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag once it has started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, trackingLeft);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no preceding DOWN, or after UP or CANCEL, is ignored.
                if (trackingLeft != null) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (trackingLeft != null) {
                    boolean wasLeft = trackingLeft;
                    trackingLeft = null;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, wasLeft);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(float x) {
        float value = valueAt(x);
        if (trackingLeft) {
            // Each thumb is bounded by the other, so they never cross. The listener is called on
            // every move, even when the value did not change.
            left = clamp(value, min, range ? right : max);
        } else {
            right = clamp(value, left, max);
        }
        changed(true);
    }
}
