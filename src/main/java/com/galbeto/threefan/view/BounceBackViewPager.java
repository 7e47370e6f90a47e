package com.galbeto.threefan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that, dragged on past its first or last page, follows the finger part of the way
 * and springs back when let go. Let go far enough past the last page, it tells the
 * OnEndPageListener.
 */
public class BounceBackViewPager extends ViewPager {

    // The part of the drag the pager follows past an end.
    private static final float FOLLOW = 0.3f;
    // How far past the last page (as a part of the width) a drag must end to call endPage.
    private static final float END_PAGE_RATIO = 0.1f;

    public interface OnEndPageListener {
        void endPage();
    }

    private OnEndPageListener onEndPageListener;
    private float downX;
    private float overscroll;

    public BounceBackViewPager(Context context) {
        super(context);
    }

    public BounceBackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEndPageListener(OnEndPageListener onEndPageListener) {
        this.onEndPageListener = onEndPageListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                overscroll = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                // Negative dx drags towards later pages.
                if ((dx < 0 && !canScrollHorizontally(1)) || (dx > 0 && !canScrollHorizontally(-1))) {
                    overscroll = dx;
                    setTranslationX(dx * FOLLOW);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (overscroll != 0) {
                    animate().translationX(0).setDuration(200).start();
                    boolean pastEnd = -overscroll > getWidth() * END_PAGE_RATIO && !canScrollHorizontally(1);
                    overscroll = 0;
                    if (pastEnd && ev.getActionMasked() == MotionEvent.ACTION_UP && onEndPageListener != null) {
                        onEndPageListener.endPage();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
