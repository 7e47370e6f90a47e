package com.galbeto.threefan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView for {@link CardStackLayoutManager}: it hands drags of the top card to the
 * manager (taps still reach the card's own views) and runs its swipe and rewind.
 */
public class CardStackView extends RecyclerView {

    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Swipes the top card away as the manager's SwipeAnimationSetting says.
     */
    public void swipe() {
        if (getLayoutManager() instanceof CardStackLayoutManager) {
            ((CardStackLayoutManager) getLayoutManager()).swipe();
        }
    }

    /**
     * Brings the last swiped card back on top, as the manager's RewindAnimationSetting says.
     */
    public void rewind() {
        if (getLayoutManager() instanceof CardStackLayoutManager) {
            ((CardStackLayoutManager) getLayoutManager()).rewind();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return track(e, true);
    }

    /**
     * Returns whether this view takes the gesture: from a move past the touch slop on an axis the
     * card may move along, or from a touch down on no child (own = true).
     */
    private boolean track(MotionEvent e, boolean own) {
        if (!(getLayoutManager() instanceof CardStackLayoutManager)) {
            return false;
        }
        CardStackLayoutManager manager = (CardStackLayoutManager) getLayoutManager();
        float x = e.getRawX() - downX;
        float y = e.getRawY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getRawX();
                downY = e.getRawY();
                dragging = false;
                return own && manager.canDrag();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && manager.canDrag() && manager.isDragStart(x, y, touchSlop)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging && own) {
                    manager.drag(x, y);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                if (wasDragging) {
                    manager.release();
                }
                return wasDragging;
            default:
                return dragging;
        }
    }
}
