/*
 * Wraps a LocalDate so days can be compared, hashed and used as cell tags. Equality and hash come
 * from the date alone, so two wrappers of one date are interchangeable as keys.
 */
package com.galbeto.threefan.view.calendar;

import org.threeten.bp.LocalDate;

/**
 * One day of {@link MaterialCalendarView}; equal when the dates are equal.
 */
public final class CalendarDay {

    private final LocalDate date;

    private CalendarDay(LocalDate date) {
        this.date = date;
    }

    /**
     * Makes a new wrapper on each call, with nothing cached.
     */
    public static CalendarDay from(LocalDate date) {
        return new CalendarDay(date);
    }

    public LocalDate getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && date.equals(((CalendarDay) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return "CalendarDay{" + date + "}";
    }
}
