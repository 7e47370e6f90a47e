/*
 * Callback given the calendar, the day and whether that day is now selected.
 */
package com.galbeto.threefan.view.calendar;

public interface OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
