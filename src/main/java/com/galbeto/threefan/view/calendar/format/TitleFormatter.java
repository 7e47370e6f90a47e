package com.galbeto.threefan.view.calendar.format;

import com.galbeto.threefan.view.calendar.CalendarDay;

/**
 * Function to format the Title of the calendar, by default will return a month label.
 */
public interface TitleFormatter {

  /**
   * LLLL is the stand-alone month name, which some locales spell differently from the month inside
   * a date.
   */
  public static final String DEFAULT_FORMAT = "LLLL yyyy";

  /** A reusable instance that uses the default implementation */
  public static final TitleFormatter DEFAULT = new DateFormatTitleFormatter();

  /**
   * Return the String representation of the month title for the {@link CalendarDay} provided
   *
   * @param day the day
   * @return the title for that day
   */
  CharSequence format(CalendarDay day);

}
