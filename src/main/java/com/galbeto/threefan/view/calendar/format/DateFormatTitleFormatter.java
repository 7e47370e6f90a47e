/*
 * Produces the calendar title by formatting the CalendarDay's date with a DateTimeFormatter,
 * either one the caller supplies or one built from TitleFormatter's default pattern.
 */
package com.galbeto.threefan.view.calendar.format;

import com.galbeto.threefan.view.calendar.CalendarDay;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * Simple Title formatter that shows the month and year
 */
public class DateFormatTitleFormatter implements TitleFormatter {

  private final DateTimeFormatter dateFormat;

  public DateFormatTitleFormatter() {
    // With "LLLL yyyy" this prints the full standalone month name followed by the year.
    this(DateTimeFormatter.ofPattern(DEFAULT_FORMAT));
  }

  public DateFormatTitleFormatter(DateTimeFormatter baseFormat) {
    this.dateFormat = baseFormat;
  }

  @Override public CharSequence format(CalendarDay day) {
    return dateFormat.format(day.getDate());
  }
}
