package com.galbeto.threefan.view.calendar.format;

import com.galbeto.threefan.view.calendar.CalendarDay;

/**
 * Function to format the day of the month label for represented {@link CalendarDay}. The default
 * implementation will create a {@link org.threeten.bp.format.DateTimeFormatter} with the format
 * specified by {@link #DEFAULT_FORMAT}.
 *
 */
public interface DayFormatter {

  /**
   * This is the day of month without a leading zero, e.g. 7. DEFAULT is built once, with the
   * locale at class load.
   */
  public static final String DEFAULT_FORMAT = "d";

  /** A reusable instance that uses the default implementation */
  public static final DayFormatter DEFAULT = new DateFormatDayFormatter();

  /**
   * Return the String representation of the {@link CalendarDay}
   *
   * @param day the day
   * @return the String representation
   */
  String format(CalendarDay day);

}
