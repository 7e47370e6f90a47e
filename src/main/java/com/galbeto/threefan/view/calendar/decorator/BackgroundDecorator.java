/*
 * Gives every calendar day the same background. shouldDecorate accepts any day, and decorate
 * passes one drawable, loaded once at construction, to each day view facade.
 */
package com.galbeto.threefan.view.calendar.decorator;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galbeto.threefan.R;
import com.galbeto.threefan.view.calendar.CalendarDay;
import com.galbeto.threefan.view.calendar.DayViewDecorator;
import com.galbeto.threefan.view.calendar.DayViewFacade;

public class BackgroundDecorator implements DayViewDecorator {

  private final Drawable highlightDrawable;

  public BackgroundDecorator(Context context) {
    // Resolved once from the given context, so all decorated days share this single drawable
    // instance.
    highlightDrawable = context.getDrawable(R.drawable.day_background_bg);
  }

  @Override public void decorate(DayViewFacade view) {
    view.setBackgroundDrawable(highlightDrawable);
  }

  @Override public boolean shouldDecorate(CalendarDay day) {
    return true;
  }
}
