package com.galbeto.threefan.view.calendar;

/**
 * Changes how some days of {@link MaterialCalendarView} look.
 */
public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    /**
     * Called for each day that shouldDecorate accepted.
     */
    void decorate(DayViewFacade view);
}
