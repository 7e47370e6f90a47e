package com.galbeto.threefan.view.calendar.format;

import org.threeten.bp.DayOfWeek;

/**
 * Function to format a weekday for displaying in the weekday header.
 */
public interface WeekDayFormatter {
    /** A reusable instance that uses the default implementation */
    public static final WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter();

    /**
     * Format the day of week and return its representation
     *
     * @param dayOfWeek the day to format
     * @return the String representation for the day of the week
     */
    CharSequence format(DayOfWeek dayOfWeek);

}
