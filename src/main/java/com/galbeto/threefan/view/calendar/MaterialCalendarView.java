/*
 * Builds its whole view tree in code: a header row, a weekday row and 42 day cells kept in cells
 * in row order. Every change goes through refresh, whether of month, date range, flags or
 * decorators. refresh recomputes each cell's date, label, enabled state, visibility and background
 * from month, state and showOtherDates. Decorators run for each cell on every refresh against a
 * fresh DayViewFacade, so nothing they set carries over. The range changes only through
 * state().edit() followed by commit(), which replaces the State and refreshes.
 */
package com.galbeto.threefan.view.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.threefan.view.calendar.format.DayFormatter;
import com.galbeto.threefan.view.calendar.format.TitleFormatter;
import com.galbeto.threefan.view.calendar.format.WeekDayFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.WeekFields;

/**
 * A month of days in six rows of seven under a title with arrows to the months around it. Days
 * outside the month or outside the minimum/maximum dates are disabled; decorators style the days
 * they accept. Each day cell is a TextView tagged with its {@link CalendarDay}.
 */
public class MaterialCalendarView extends LinearLayout {

    /**
     * Bit flags combined in showOtherDates; for example 3 shows both other-month and out-of-range
     * days.
     */
    private static final int SHOW_OTHER_MONTHS = 1;
    private static final int SHOW_OUT_OF_RANGE = 2;
    private static final int SHOW_DECORATED_DISABLED = 4;

    private final TextView title;
    private final TextView previous;
    private final TextView next;
    /**
     * Six rows of seven fit any month: 31 days plus at most 6 leading days need 37 cells.
     */
    private final TextView[] cells = new TextView[42];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    /**
     * Read from the default locale once, at construction; the column order and the weekday labels
     * follow it.
     */
    private final DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
    private int showOtherDates;
    private State state = new State(null, null);
    /**
     * Always the first day of the shown month, which the arrow checks and the start of the grid
     * rely on.
     */
    private LocalDate month = LocalDate.now().withDayOfMonth(1);

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout header = new LinearLayout(context);
        previous = addText(header, "\u2039", 0);
        title = addText(header, "", 1);
        next = addText(header, "\u203A", 0);
        int padding = (int) (12 * density);
        previous.setPadding(padding, 0, padding, 0);
        next.setPadding(padding, 0, padding, 0);
        previous.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        next.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(month.minusMonths(1));
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(month.plusMonths(1));
            }
        });
        addView(header);
        LinearLayout weekDays = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            addText(weekDays, WeekDayFormatter.DEFAULT.format(firstDayOfWeek.plus(i)), 1);
        }
        addView(weekDays);
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView cell = addText(week, "", 1);
                cell.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                cell.setPadding(0, (int) (6 * density), 0, 0);
                // A fixed height keeps all six rows the same size whatever their labels hold.
                cell.getLayoutParams().height = (int) (56 * density);
                cells[row * 7 + i] = cell;
            }
            addView(week);
        }
        // Fills the cells once for the current month with no limits.
        refresh();
    }

    private TextView addText(LinearLayout parent, CharSequence text, float weight) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        // Weighted views get width 0 so the weights share the row; weight 0, as for the arrows,
        // wraps the content.
        parent.addView(view, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    /**
     * Flags: 1 shows days of the months around, 2 shows days out of the min/max range (both
     * disabled), 4 lets decorators style disabled days too.
     */
    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
        refresh();
    }

    public State state() {
        return state;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        refresh();
    }

    public void addDecorators(DayViewDecorator... decorators) {
        this.decorators.addAll(Arrays.asList(decorators));
        refresh();
    }

    private void showMonth(LocalDate firstDay) {
        month = firstDay;
        refresh();
    }

    private void refresh() {
        title.setText(TitleFormatter.DEFAULT.format(CalendarDay.from(month)));
        // Shown only when min lies before the first of the month, so earlier months hold in-range
        // days. INVISIBLE keeps the title in place.
        previous.setVisibility(state.min == null || state.min.isBefore(month) ? VISIBLE : INVISIBLE);
        // Hidden when max falls on or before the last day of the shown month.
        next.setVisibility(state.max == null || state.max.isAfter(month.plusMonths(1).minusDays(1)) ? VISIBLE : INVISIBLE);
        // Steps back to the weekday of the first column. With weeks starting Monday (1) and the
        // 1st on Thursday (4), (4 - 1 + 7) % 7 = 3 days back. With Sunday first (7) and the 1st on
        // Monday (1), the +7 keeps it non-negative: 1 day back.
        LocalDate start = month.minusDays((month.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7);
        for (int i = 0; i < cells.length; i++) {
            LocalDate date = start.plusDays(i);
            CalendarDay day = CalendarDay.from(date);
            // Comparing only the month is enough because the 42 cells span at most three
            // consecutive months.
            boolean inMonth = date.getMonth() == month.getMonth();
            boolean inRange = (state.min == null || !date.isBefore(state.min)) && (state.max == null || !date.isAfter(state.max));
            boolean enabled = inMonth && inRange;
            // An out-of-range day of another month needs both flags to show; hidden cells stay
            // INVISIBLE so the grid keeps its shape.
            boolean shown = (inMonth || (showOtherDates & SHOW_OTHER_MONTHS) != 0)
                    && (inRange || (showOtherDates & SHOW_OUT_OF_RANGE) != 0);
            DayViewFacade facade = new DayViewFacade();
            // Disabled days are decorated only with flag 4, whether or not they are shown.
            if (enabled || (showOtherDates & SHOW_DECORATED_DISABLED) != 0) {
                for (DayViewDecorator decorator : decorators) {
                    if (decorator.shouldDecorate(day)) {
                        decorator.decorate(facade);
                    }
                }
            }
            SpannableString label = new SpannableString(DayFormatter.DEFAULT.format(day));
            for (Object span : facade.spans) {
                // Each span covers the whole label.
                label.setSpan(span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            TextView cell = cells[i];
            cell.setText(label);
            cell.setTag(day);
            cell.setEnabled(enabled);
            cell.setAlpha(enabled ? 1f : 0.4f);
            cell.setVisibility(shown ? VISIBLE : INVISIBLE);
            // copy gives null when no decorator set a background, which clears any earlier one.
            cell.setBackground(copy(facade.background));
        }
    }

    // One drawable can't be the background of several views, so each cell gets its own copy.
    private Drawable copy(Drawable drawable) {
        // A drawable without a constant state can't be copied, so it is used as is.
        if (drawable == null || drawable.getConstantState() == null) {
            return drawable;
        }
        // mutate keeps later changes to this cell's copy from reaching other copies sharing the
        // constant state.
        return drawable.getConstantState().newDrawable(getResources()).mutate();
    }

    /**
     * The minimum and maximum dates; null is no limit.
     */
    public class State {
        final LocalDate min;
        final LocalDate max;

        State(LocalDate min, LocalDate max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Starts from the current limits, so only the dates set afterwards change.
         */
        public StateBuilder edit() {
            return new StateBuilder(min, max);
        }
    }

    public class StateBuilder {
        private LocalDate min;
        private LocalDate max;

        StateBuilder(LocalDate min, LocalDate max) {
            this.min = min;
            this.max = max;
        }

        public StateBuilder setMinimumDate(LocalDate min) {
            this.min = min;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate max) {
            this.max = max;
            return this;
        }

        /**
         * Applies the dates and moves the shown month into the range if it was outside.
         */
        public void commit() {
            // Replaces the whole State; a State got from state() before commit keeps the old
            // limits.
            state = new State(min, max);
            // Moves to min's month when the shown month starts before it.
            if (min != null && month.isBefore(min.withDayOfMonth(1))) {
                month = min.withDayOfMonth(1);
            } else if (max != null && month.isAfter(max)) {
                month = max.withDayOfMonth(1);
            }
            refresh();
        }
    }
}
