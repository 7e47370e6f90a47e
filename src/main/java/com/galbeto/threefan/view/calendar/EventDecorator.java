package com.galbeto.threefan.view.calendar;

import android.content.Context;

import com.galbeto.threefan.view.calendar.spans.CoinsSpan;

import org.threeten.bp.LocalDate;

/**
 * Marks today, the day a sign-in earns coins, with the coins icon and "+10".
 */
public class EventDecorator implements DayViewDecorator {

    private final Context context;

    public EventDecorator(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return day.getDate().equals(LocalDate.now());
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new CoinsSpan(context));
    }
}
