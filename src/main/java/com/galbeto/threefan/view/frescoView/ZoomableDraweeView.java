/*
 * Shows a Fresco image that starts fitted to the view and can then be zoomed and panned through
 * one Matrix, which onDraw applies to the canvas before the hierarchy draws. Touches go first to
 * the superclass, then to a pinch detector that scales the matrix about the fingers' focus point,
 * and to a gesture detector that pans it and forwards taps. After each change, limit() pulls the
 * translation back so the image still covers the view. setController resets the matrix for every
 * new image.
 */
package com.galbeto.threefan.view.frescoView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.GenericDraweeView;

/**
 * A Fresco image view for full-screen photos: the image fits the view, two fingers zoom it (up
 * to MAX_SCALE) and one finger pans it while zoomed. Taps go to the tap listener.
 */
public class ZoomableDraweeView extends GenericDraweeView {

    private static final float MAX_SCALE = 3f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, shared by scale() and limit(); its contents are valid
     * only right after one of those calls fills it.
     */
    private final float[] values = new float[9];
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector.SimpleOnGestureListener tapListener;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With FIT_CENTER the identity matrix shows the whole fitted image, so matrix scale 1 is
        // the fitted size and the lower bound for zooming.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return tapListener != null && tapListener.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tapListener != null && tapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 or below, drags are not consumed and the image does not move.
                if (scale() <= 1f) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so
                // negating them moves the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                limit();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = scale();
                // The factor is chosen so the resulting scale lands in [1, MAX_SCALE]. At scale
                // 2.5 with a detector factor of 1.5, 3.75 is cut to 3 and the factor is 3 / 2.5 =
                // 1.2. Reading only MSCALE_X is enough because postScale always applies equal X
                // and Y factors.
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                limit();
                return true;
            }
        });
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * A new image starts unzoomed.
     */
    @Override
    public void setController(DraweeController draweeController) {
        super.setController(draweeController);
        // When this runs during the superclass constructor, the field initializer has not run yet
        // and matrix is null, so the reset is skipped.
        if (matrix != null) {
            matrix.reset();
            invalidate();
        }
    }

    private float scale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the zoomed image over the whole view.
     */
    private void limit() {
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // Translation is kept in [width × (1 − scale), 0]. At width 1000 and scale 2 it stays
        // between −1000 and 0, so no edge of the doubled image comes inside the view; at scale 1
        // both bounds are 0 and the image is pinned.
        values[Matrix.MTRANS_X] = Math.max(getWidth() * (1 - scale), Math.min(0, values[Matrix.MTRANS_X]));
        values[Matrix.MTRANS_Y] = Math.max(getHeight() * (1 - scale), Math.min(0, values[Matrix.MTRANS_Y]));
        matrix.setValues(values);
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The controller takes a tap first when it retries a failed load.
        if (super.onTouchEvent(event)) {
            return true;
        }
        // Both detectors see every event and their results are ignored; the event is always
        // consumed below.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed or pinched, a pager around must not take the move.
        if (getParent() != null) {
            // This is decided after the detectors ran, so it reflects any zoom this very event
            // caused.
            getParent().requestDisallowInterceptTouchEvent(scale() > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count keeps the matrix from affecting anything drawn on this
        // canvas afterwards.
        int save = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
