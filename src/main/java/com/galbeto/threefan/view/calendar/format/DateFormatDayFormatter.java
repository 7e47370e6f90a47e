/*
 * Produces a day-of-month label by formatting the CalendarDay's date with a DateTimeFormatter,
 * either one the caller supplies or one built from the default pattern.
 */
package com.galbeto.threefan.view.calendar.format;

import com.galbeto.threefan.view.calendar.CalendarDay;

import java.util.Locale;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * Simple Day formatter that uses the default format for month day representation
 */
public class DateFormatDayFormatter implements DayFormatter {

  private final DateTimeFormatter dateFormat;

  public DateFormatDayFormatter() {
    // Pattern "d" prints an unpadded day number, such as 7 rather than 07; the locale is read once
    // here and stays fixed for this instance.
    this(DateTimeFormatter.ofPattern(DEFAULT_FORMAT, Locale.getDefault()));
  }

  public DateFormatDayFormatter(DateTimeFormatter baseFormat) {
    this.dateFormat = baseFormat;
  }

  @Override public String format(CalendarDay day) {
    return dateFormat.format(day.getDate());
  }
}
