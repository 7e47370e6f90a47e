package com.galbeto.threefan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galbeto.threefan.R;
import com.galbeto.threefan.view.calendar.CalendarDay;
import com.galbeto.threefan.view.calendar.MaterialCalendarView;
import com.galbeto.threefan.view.calendar.decorator.BackgroundDecorator;
import com.galbeto.threefan.view.calendar.decorator.SignInDecorator;
import com.galbeto.threefan.view.calendar.spans.SignInSpan;
import com.galbeto.threefan.view.rangebar.OnRangeChangedListener;
import com.galbeto.threefan.view.rangebar.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The sign-in calendar, the range bars of the filter screen and the two view pagers. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void cells(View view, Map<LocalDate, TextView> out) {
        if (view.getTag() instanceof CalendarDay) {
            out.put(((CalendarDay) view.getTag()).getDate(), (TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void calendarDecoratesMatchingDaysAndDisablesDaysOutOfRange() {
        MaterialCalendarView calendar = new MaterialCalendarView(activity);
        calendar.setShowOtherDates(7);
        LocalDate first = LocalDate.now().plusMonths(2).withDayOfMonth(1);
        calendar.state().edit().setMinimumDate(first.plusDays(9)).setMaximumDate(first.plusDays(19)).commit();
        calendar.addDecorators(new BackgroundDecorator(activity),
                new SignInDecorator(activity, Collections.singletonList(CalendarDay.from(first.plusDays(11)))));
        Map<LocalDate, TextView> cells = new HashMap<>();
        cells(calendar, cells);

        // commit() moved the shown month to the minimum's.
        assertNotNull(cells.get(first.plusDays(27)));
        assertFalse(cells.get(first.plusDays(8)).isEnabled());
        assertTrue(cells.get(first.plusDays(9)).isEnabled());
        assertTrue(cells.get(first.plusDays(19)).isEnabled());
        assertFalse(cells.get(first.plusDays(20)).isEnabled());
        assertEquals(1, ((Spanned) cells.get(first.plusDays(11)).getText()).getSpans(0, 2, SignInSpan.class).length);
        assertFalse(cells.get(first.plusDays(12)).getText() instanceof Spanned
                && ((Spanned) cells.get(first.plusDays(12)).getText()).getSpans(0, 2, SignInSpan.class).length > 0);
        // Each cell has its own copy of the shared highlight.
        assertNotNull(cells.get(first.plusDays(12)).getBackground());
        assertFalse(cells.get(first.plusDays(12)).getBackground() == cells.get(first.plusDays(13)).getBackground());
    }

    @Test
    public void rangeBarsKeepTheirValuesAndReportChanges() {
        View filter = LayoutInflater.from(activity).inflate(R.layout.activity_filter, null);
        RangeSeekBar age = filter.findViewById(R.id.ageSeekbar);
        RangeSeekBar distance = filter.findViewById(R.id.distanceRange);
        List<String> calls = new ArrayList<>();
        OnRangeChangedListener listener = new OnRangeChangedListener() {
            public void onRangeChanged(RangeSeekBar view, float l, float r, boolean user) { calls.add((int) l + "-" + (int) r + (user ? " user" : "")); }
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) { calls.add("start " + (isLeft ? "left" : "right")); }
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) { calls.add("stop " + (isLeft ? "left" : "right")); }
        };
        age.setOnRangeChangedListener(listener);
        distance.setOnRangeChangedListener(listener);

        age.setProgress(30, 50);
        age.setProgress(10, 90); // clamped to the layout's 18..80
        distance.setProgress(40); // one thumb: the right value stays at max
        age.setProgress(30, 50);
        age.layout(0, 0, 400, 60);
        float radius = 10 * activity.getResources().getDisplayMetrics().density;
        float xOf50 = radius + (50 - 18) / 62f * (400 - 2 * radius);
        touch(age, xOf50 + 2, 399); // the nearer thumb (right) follows to the end
        distance.setEnabled(false); // non-subscribers: the distance bar doesn't move
        distance.layout(0, 0, 400, 60);
        touch(distance, 200, 0);
        assertEquals(List.of("30-50", "18-80", "40-120", "30-50",
                "start right", "30-50 user", "30-80 user", "stop right"), calls);
    }

    private static void touch(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 30, 0));
    }

    private <T extends ViewPager> T pager(T pager) {
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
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
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    private static void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freezePagerRefusesSwipesAndBouncePagerReportsTheEnd() {
        FreezeViewPager frozen = pager(new FreezeViewPager(activity));
        swipeLeft(frozen);
        assertEquals(0, frozen.getCurrentItem());
        frozen.setCurrentItem(1);
        assertEquals(1, frozen.getCurrentItem());

        BounceBackViewPager bounce = pager(new BounceBackViewPager(activity));
        int[] ends = {0};
        bounce.setOnEndPageListener(() -> ends[0]++);
        swipeLeft(bounce); // an ordinary page change
        assertEquals(1, bounce.getCurrentItem());
        assertEquals(0, ends[0]);
        swipeLeft(bounce); // past the last page
        assertEquals(1, bounce.getCurrentItem());
        assertEquals(1, ends[0]);
    }
}
