package com.galbeto.threefan.view.calendar;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * What the decorators of one day ask for: spans over its label and a background.
 */
public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();
    Drawable background;

    public void addSpan(Object span) {
        spans.add(span);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }
}
