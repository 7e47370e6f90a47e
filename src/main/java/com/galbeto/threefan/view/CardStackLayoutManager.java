/*
 * Lays every card out at the full padded size of the view and builds the stack look only from
 * scale, translation and rotation, which applyTransforms recomputes whenever the offset dx, dy
 * changes. Drags from CardStackView set the offset directly, while release, swipe and rewind each
 * run a ValueAnimator; while one runs or a rewind is pending, no new drag, swipe or rewind starts.
 * When a swipe animation ends, topPosition moves on and a relayout brings in the next card. A
 * rewind steps topPosition back first, and the relayout then animates that card in from off
 * screen.
 */
package com.galbeto.threefan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lays the adapter's items out as a stack: the card at the top position fills the view and up to
 * visibleCount - 1 cards lie under it, each smaller by scaleInterval. The top card follows a drag
 * from {@link CardStackView}; let go past swipeThreshold in one of the directions, it flies off and
 * the top position moves on, otherwise it springs back.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Milliseconds for a released card that was not swiped to spring back to its place.
     */
    private static final int CANCEL_DURATION = 150;

    private final Context context;
    private final CardStackListener listener;

    private StackFrom stackFrom = StackFrom.None;
    /**
     * Number of cards laid out at once, the top card included.
     */
    private int visibleCount = 3;
    private float translationInterval = 8f;
    /**
     * Each level under the top loses 1 - scaleInterval of its size, linearly: level 1 is 0.95 and
     * level 2 is 0.90.
     */
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private float maxDegree = 20f;
    private List<Direction> directions = Direction.HORIZONTAL;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    private SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();
    private RewindAnimationSetting rewindAnimationSetting = new RewindAnimationSetting.Builder().build();

    /**
     * Adapter position of the card on top; all positions before it have been swiped.
     */
    private int topPosition;
    // Offset of the top card from its place, by drag or animation.
    private float dx, dy;
    private ValueAnimator animator;
    // Set by rewind(): the next layout starts the rewind animation on the new top card.
    private boolean rewinding;
    /**
     * Position last reported by onCardAppeared, so a card is announced once each time it reaches
     * the top.
     */
    private int appearedPosition = RecyclerView.NO_POSITION;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrapping lets the recycler hand back the same views for positions still in the stack.
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        // Clamped in case items were removed; when it equals the count the loop lays out nothing
        // and there is no top card.
        topPosition = Math.min(topPosition, count);
        Rect insets = new Rect();
        // The deepest card is added first, so the top card is drawn last, over the others.
        for (int i = Math.min(count, topPosition + visibleCount) - 1; i >= topPosition; i--) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            calculateItemDecorationsForChild(view, insets);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            // Each card is measured exactly to the padded size less its decoration insets and
            // margins, so all cards share one box and differ only by transforms.
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, width - insets.left - insets.right - lp.leftMargin - lp.rightMargin), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, height - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin), View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(view, getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        }
        View top = topView();
        if (rewinding && top != null) {
            // The rewound card starts out of sight on the setting's side and animates back to the
            // centre.
            float[] from = offscreen(rewindAnimationSetting.direction);
            dx = from[0];
            dy = from[1];
            applyTransforms();
            animateTo(0, 0, rewindAnimationSetting.duration, rewindAnimationSetting.interpolator, new Runnable() {
                @Override
                public void run() {
                    // The card is reported as appeared only after it has landed.
                    listener.onCardRewound();
                    notifyAppeared();
                }
            });
        } else {
            // Reapplies the current offset and scales to the freshly laid out views, which
            // otherwise would show untransformed.
            applyTransforms();
        }
        // Cleared here because from now on the animator (if started) blocks further actions.
        rewinding = false;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        // Skipped while an animation runs; swipe and rewind report the new top card through their
        // own end steps.
        if (animator == null && !rewinding) {
            notifyAppeared();
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        if (animator != null) {
            // The field is cleared and the listeners removed before cancel, because cancel ends
            // the animator and its end step would otherwise advance topPosition or call the
            // listener for the old adapter.
            ValueAnimator running = animator;
            animator = null;
            running.removeAllListeners();
            running.cancel();
        }
        topPosition = 0;
        dx = 0;
        dy = 0;
        rewinding = false;
        appearedPosition = RecyclerView.NO_POSITION;
        removeAllViews();
    }

    public int getTopPosition() {
        return topPosition;
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    /**
     * In dp: how far each card under the top one peeks out.
     */
    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
    }

    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
    }

    /**
     * The part of the stack's width (or height) a card must be dragged to be swiped on release.
     */
    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    /**
     * The directions a drag can swipe a card to. swipe() goes the way its setting says.
     */
    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting swipeAnimationSetting) {
        this.swipeAnimationSetting = swipeAnimationSetting;
    }

    public void setRewindAnimationSetting(RewindAnimationSetting rewindAnimationSetting) {
        this.rewindAnimationSetting = rewindAnimationSetting;
    }

    /**
     * A drag can start when there is a top card and nothing is animating.
     */
    boolean canDrag() {
        // Checked on touch down and before each drag starts.
        return animator == null && !rewinding && (canScrollHorizontal || canScrollVertical) && topView() != null;
    }

    /**
     * x and y are the finger's offset from the down point; only axes the card may move along
     * count.
     */
    boolean isDragStart(float x, float y, int touchSlop) {
        return (canScrollHorizontal && Math.abs(x) > touchSlop) || (canScrollVertical && Math.abs(y) > touchSlop);
    }

    /**
     * Moves the top card by x, y from where the drag began, on the axes it may move along.
     */
    void drag(float x, float y) {
        // The offset is the total since the touch down, not an increment; a locked axis stays at
        // 0.
        dx = canScrollHorizontal ? x : 0;
        dy = canScrollVertical ? y : 0;
        applyTransforms();
        listener.onCardDragging(direction(), ratio());
    }

    void release() {
        Direction direction = direction();
        // For example, width 1000, dx -350 and dy 50 give direction Left and ratio 0.35, which
        // swipes at threshold 0.3 if Left is allowed.
        if (ratio() >= swipeThreshold && directions.contains(direction)) {
            swipeTop(direction, swipeAnimationSetting.duration, swipeAnimationSetting.interpolator);
        } else {
            animateTo(0, 0, CANCEL_DURATION, new DecelerateInterpolator(), new Runnable() {
                @Override
                public void run() {
                    listener.onCardCanceled();
                }
            });
        }
    }

    void swipe() {
        // Unlike release, this does not check the directions list; it always goes the way the
        // swipe setting says.
        if (animator == null && !rewinding) {
            swipeTop(swipeAnimationSetting.direction, swipeAnimationSetting.duration, swipeAnimationSetting.interpolator);
        }
    }

    void rewind() {
        // Only works when some card has been swiped; the relayout it requests starts the rewind
        // animation.
        if (animator == null && !rewinding && topPosition > 0) {
            topPosition--;
            dx = 0;
            dy = 0;
            rewinding = true;
            requestLayout();
        }
    }

    private void swipeTop(Direction direction, int duration, TimeInterpolator interpolator) {
        View top = topView();
        if (top == null) {
            return;
        }
        // The card leaves along the chosen side from where it is now.
        float[] to = offscreen(direction);
        animateTo(to[0], to[1], duration, interpolator, new Runnable() {
            @Override
            public void run() {
                // The position is captured before it moves on, so onCardDisappeared gets the
                // swiped card's own position.
                int swiped = topPosition;
                topPosition++;
                // The card left, so it appears again when rewound to.
                appearedPosition = RecyclerView.NO_POSITION;
                dx = 0;
                dy = 0;
                listener.onCardDisappeared(top, swiped);
                // lowAd example: 10 items, topPosition now 8, visibleCount 3 gives 2 < 3, so true.
                listener.onCardSwiped(direction, getItemCount() - topPosition < visibleCount);
                // The relayout scraps the swiped card, makes the next one the top and adds a new
                // card at the bottom.
                requestLayout();
            }
        });
    }

    /**
     * Interpolates the offset from where it is now to the target; the animator field stays set
     * until the end, blocking other actions.
     */
    private void animateTo(float toX, float toY, int duration, TimeInterpolator interpolator, Runnable onEnd) {
        final float fromX = dx;
        final float fromY = dy;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                dx = fromX + (toX - fromX) * f;
                dy = fromY + (toY - fromY) * f;
                applyTransforms();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before onEnd runs, so the end step's relayout and onLayoutCompleted see
                // no running animation.
                animator = null;
                onEnd.run();
            }
        });
        animator.start();
    }

    /**
     * The offset that puts the top card out of sight on the given side.
     */
    private float[] offscreen(Direction direction) {
        // One and a half times the size keeps a rotated card fully out of sight; the other axis
        // keeps its current offset.
        float w = getWidth() * 1.5f;
        float h = getHeight() * 1.5f;
        switch (direction) {
            case Left:
                return new float[]{-w, dy};
            case Right:
                return new float[]{w, dy};
            case Top:
                return new float[]{dx, -h};
            default:
                return new float[]{dx, h};
        }
    }

    private float ratio() {
        // A zero size, as before the first layout, counts as no movement rather than dividing by
        // zero.
        float rx = getWidth() == 0 ? 0 : Math.abs(dx) / getWidth();
        float ry = getHeight() == 0 ? 0 : Math.abs(dy) / getHeight();
        // The larger axis part, capped at 1.
        return Math.min(1f, Math.max(rx, ry));
    }

    private Direction direction() {
        float rx = getWidth() == 0 ? 0 : Math.abs(dx) / getWidth();
        float ry = getHeight() == 0 ? 0 : Math.abs(dy) / getHeight();
        // Ties go horizontal, so with no offset at all the result is Right.
        if (rx >= ry) {
            return dx < 0 ? Direction.Left : Direction.Right;
        }
        return dy < 0 ? Direction.Top : Direction.Bottom;
    }

    private View topView() {
        // Looks the card up by adapter position among the laid-out children; null when the stack
        // is empty.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (getPosition(view) == topPosition) {
                return view;
            }
        }
        return null;
    }

    private void notifyAppeared() {
        View top = topView();
        // The position check keeps a relayout of the same top card from reporting it again.
        if (top != null && appearedPosition != topPosition) {
            appearedPosition = topPosition;
            listener.onCardAppeared(top, topPosition);
        }
    }

    /**
     * The top card follows the offset and tilts with a sideways move; the cards under it grow
     * towards the next level as the top card leaves.
     */
    private void applyTransforms() {
        // Grows from 0 to 1 as the drag nears the swipe threshold: ratio 0.15 with threshold 0.3
        // gives 0.5.
        float progress = swipeThreshold <= 0 ? 1f : Math.min(1f, ratio() / swipeThreshold);
        // The interval is in dp, so it is turned into pixels here.
        float interval = translationInterval * context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Level 0 is the top card and 1 the card just under it.
            int level = getPosition(view) - topPosition;
            if (level <= 0) {
                // The tilt follows sideways movement only: width 1000, dx 500 and maxDegree 20
                // give 10 degrees, clamped to plus or minus maxDegree.
                float degree = getWidth() == 0 ? 0 : maxDegree * dx / getWidth();
                view.setTranslationX(dx);
                view.setTranslationY(dy);
                view.setRotation(Math.max(-maxDegree, Math.min(maxDegree, degree)));
                view.setScaleX(1f);
                view.setScaleY(1f);
            } else {
                // Each lower card moves towards the next level up as the top card leaves: level 1
                // with progress 0.5 gives l 0.5 and scale 0.975.
                float l = level - progress;
                float scale = 1f - l * (1f - scaleInterval);
                // Scaling about the centre pulls each edge in by (1 - scale) * height / 2, so that
                // is added to let the edge peek l * interval past the card above: height 1000, l
                // 1, interval 16 px gives 41 px.
                float offset = l * interval + (1f - scale) * view.getHeight() / 2f;
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setRotation(0);
                view.setTranslationX(0);
                // Top makes lower cards peek above the top card and Bottom below it; with None
                // they stay centred, showing only their scale.
                if (stackFrom == StackFrom.Top) {
                    view.setTranslationY(-offset);
                } else if (stackFrom == StackFrom.Bottom) {
                    view.setTranslationY(offset);
                } else {
                    view.setTranslationY(0);
                }
            }
        }
    }
}
