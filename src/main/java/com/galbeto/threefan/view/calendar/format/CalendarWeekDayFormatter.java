package com.galbeto.threefan.view.calendar.format;

import java.util.Locale;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.format.TextStyle;

/**
 * Simple weekday formatter that presents the day of week in its abbreviated form for the current
 * locale
 */
public final class CalendarWeekDayFormatter implements WeekDayFormatter {

  @Override public CharSequence format(DayOfWeek day) {
    // The locale is read on every call, so a changed default shows on the next redraw.
    return day.getDisplayName(TextStyle.SHORT, Locale.getDefault());
  }
}
