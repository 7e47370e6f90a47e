/*
 * Tests `CardStackView` under synthetic drags, with a three-item text adapter and two cards
 * visible. The listener turns each callback into a string in `calls`, including the manager's top
 * position at the time of a swipe. `drag` presses at the view's centre, moves sideways in five
 * steps and lifts, then runs the main looper long enough for the card to settle. The one test
 * clears `calls` before each drag and compares the list afterwards. It covers a short drag, a long
 * drag in a direction that is not allowed, and a long left drag that is allowed.
 */
package com.galbeto.threefan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The card stack under a finger: a drag swipes a card only past the threshold and in the allowed directions. */
@RunWith(RobolectricTestRunner.class)
public class CardStackViewTest {

    private final List<String> calls = new ArrayList<>();
    private final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
    private CardStackView cardView;
    private CardStackLayoutManager manager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new CardStackLayoutManager(activity, new CardStackListener() {
            public void onCardDragging(Direction direction, float ratio) { }
            // The top position is read inside the callback, so the expected "top=1" shows the
            // manager has already moved past the swiped card when this is called.
            public void onCardSwiped(Direction direction, boolean lowAd) { calls.add("swiped " + direction + " top=" + manager.getTopPosition() + " low=" + lowAd); }
            public void onCardRewound() { calls.add("rewound"); }
            public void onCardCanceled() { calls.add("canceled"); }
            public void onCardAppeared(View view, int position) { calls.add("appeared " + position + " " + ((TextView) view).getText()); }
            public void onCardDisappeared(View view, int position) { calls.add("disappeared " + position + " " + ((TextView) view).getText()); }
        });
        // Two cards visible means only the top card and the one beneath it are laid out at a time.
        manager.setVisibleCount(2);
        cardView = new CardStackView(activity);
        cardView.setLayoutManager(manager);
        cardView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }
            public int getItemCount() {
                return items.size();
            }
        });
        activity.setContentView(cardView);
        // Running the posted layout first gives the view its size and cards before any drag reads
        // its width.
        idle(0);
    }

    private void idle(int millis) {
        // Advancing the clock runs every task due within that time; the second `idle` then runs
        // what those tasks posted at the new time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float dx) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the centre of the view and moves only along x.
        float x = cardView.getWidth() / 2f, y = cardView.getHeight() / 2f;
        cardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // The five moves come 10 ms apart, at dx·i/5; for a drag of 0.6 of the width they
            // reach 0.12, 0.24, 0.36, 0.48 and 0.6 of it.
            cardView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        cardView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        // One second of looper time lets the swipe or return animation finish and fire its
        // callbacks before the list is checked.
        idle(1000);
    }

    @Test
    public void dragSwipesOnlyPastTheThresholdInAllowedDirections() {
        calls.clear();
        // A tenth of the width is below the threshold, so only "canceled" is recorded and the top
        // card goes back to translation 0.
        drag(cardView.getWidth() * 0.1f);
        assertEquals(Arrays.asList("canceled"), calls);
        assertEquals(0f, cardView.getChildAt(cardView.getChildCount() - 1).getTranslationX(), 0.01f);

        calls.clear();
        // With only vertical swipes allowed, even a horizontal drag of 0.6 of the width is
        // cancelled.
        manager.setDirections(Direction.VERTICAL);
        drag(cardView.getWidth() * 0.6f);
        assertEquals(Arrays.asList("canceled"), calls);

        calls.clear();
        manager.setDirections(Direction.HORIZONTAL);
        drag(-cardView.getWidth() * 0.6f);
        // An allowed left swipe reports, in order: card "a" leaving position 0, the swipe with top
        // already 1, then card "b" appearing at position 1.
        assertEquals(Arrays.asList("disappeared 0 a", "swiped Left top=1 low=false", "appeared 1 b"), calls);
    }
}
