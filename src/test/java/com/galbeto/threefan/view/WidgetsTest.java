/*
 * Tests a few view classes inside a bare activity. `pager` gives any `ViewPager` the same two-page
 * adapter of text views and makes it the activity's content. This lets a plain pager and a
 * `FreezeViewPager` be compared under the same `swipeLeft` gesture. The other tests build
 * `CustomTextView` and `EmailAutoCompleteTextView` in code and check their text and adapter.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sign-up pager moves only when a step lets it: a swipe leaves the step where it is. The app's text views made in
 * code, and the e-mail field's suffixes. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T extends ViewPager> T pager(T pager) {
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            // `instantiateItem` returns the page view itself as its key, so identity is the right
            // match.
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }
            @NonNull
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = new TextView(activity);
                container.addView(page);
                return page;
            }
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) { container.removeView((View) object); }
        });
        activity.setContentView(pager);
        // Idling runs the pending layout, so the pager has a width before a swipe reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    /** A finger's swipe from right to left across the pager. */
    public static void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        // The swipe is measured in fractions of the pager's width, so it spans the same share of
        // any screen size.
        float w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
        for (int i = 1; i <= 8; i++) {
            // Eight moves 20 ms apart, each 0.1 of the width further left; i = 1 is at 0.8 and i =
            // 8 ends at 0.1, where the finger lifts at 200 ms.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freezePagerRefusesSwipes() {
        ViewPager plain = pager(new ViewPager(activity));
        swipeLeft(plain);
        // The plain pager turns to page 1 on this gesture, so a 0 below comes from freezing and
        // not from a gesture that is too weak.
        assertEquals("the gesture turns a page", 1, plain.getCurrentItem());

        FreezeViewPager frozen = pager(new FreezeViewPager(activity));
        swipeLeft(frozen);
        // The frozen pager ignores the swipe, yet a call to `setCurrentItem` still moves it.
        assertEquals(0, frozen.getCurrentItem());
        frozen.setCurrentItem(1);
        assertEquals(1, frozen.getCurrentItem());
    }

    @Test
    public void customTextViewWithoutFontIsMade() {
        // Only the context constructor is used, with no attributes and so no font given.
        CustomTextView text = new CustomTextView(activity);
        text.setText("Hello");
        assertEquals("Hello", text.getText().toString());
    }

    @Test
    public void emailFieldSuggestsTheSuffixesSetLater() {
        EmailAutoCompleteTextView email = new EmailAutoCompleteTextView(activity);
        // The suffixes are set after the field is built, and the adapter then holds exactly that
        // one entry.
        email.setAdapterString(new String[]{"@example.org"});
        assertEquals(1, email.getAdapter().getCount());
        assertEquals("@example.org", email.getAdapter().getItem(0));
    }
}
