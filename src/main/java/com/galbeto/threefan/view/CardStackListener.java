package com.galbeto.threefan.view;

import android.view.View;

/**
 * Callbacks of {@link CardStackLayoutManager}, on the main thread.
 */
public interface CardStackListener {
    /**
     * ratio is how far the top card has been dragged, as a part of the stack's size (0 to 1).
     */
    void onCardDragging(Direction direction, float ratio);

    /**
     * Called after the top position has moved past the swiped card. lowAd is true when fewer
     * cards are left than the stack shows.
     */
    void onCardSwiped(Direction direction, boolean lowAd);

    void onCardRewound();

    void onCardCanceled();

    void onCardAppeared(View view, int position);

    void onCardDisappeared(View view, int position);
}
