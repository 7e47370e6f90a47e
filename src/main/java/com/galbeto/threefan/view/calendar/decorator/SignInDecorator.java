/*
 * Marks a fixed set of days. The constructor copies the given days into a hash set, shouldDecorate
 * tests membership, and decorate adds a fresh SignInSpan to each matching day view.
 */
package com.galbeto.threefan.view.calendar.decorator;

import android.content.Context;

import com.galbeto.threefan.view.calendar.CalendarDay;
import com.galbeto.threefan.view.calendar.DayViewDecorator;
import com.galbeto.threefan.view.calendar.DayViewFacade;
import com.galbeto.threefan.view.calendar.spans.SignInSpan;

import java.util.Collection;
import java.util.HashSet;

public class SignInDecorator implements DayViewDecorator {

  private HashSet<CalendarDay> dates;
  private Context context;

  public SignInDecorator(Context context, Collection<CalendarDay> dates) {
    this.context = context;
    // Copying means later changes to the caller's collection do not change which days match;
    // matching relies on CalendarDay equality and hashing.
    this.dates = new HashSet<>(dates);
  }

  @Override public boolean shouldDecorate(CalendarDay day) {
    return dates.contains(day);
  }

  @Override public void decorate(DayViewFacade view) {
    view.addSpan(new SignInSpan(context));
  }
}
