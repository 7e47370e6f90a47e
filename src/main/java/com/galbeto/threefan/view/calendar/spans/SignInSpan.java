/*
 * Draws a sign-in profile bitmap as a line background. The icon is placed dip2px(10) in from the
 * line's left edge, with its top dip2px(2) above the line's bottom; the text and paint passed in
 * are ignored.
 */
package com.galbeto.threefan.view.calendar.spans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.galbeto.threefan.R;
import com.galbeto.threefan.utils.ScreenUtils;

public class SignInSpan implements LineBackgroundSpan {
  public static final float DEFAULT_RADIUS = 3f;
  private final Context context;

  public SignInSpan(Context context) {
    this.context = context;
  }

  @Override
  public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNumber) {
    // Decoded from resources on each draw rather than kept in a field.
    Bitmap profile = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_profile_signin);
    float iconTop = bottom - ScreenUtils.dip2px(context, 2.0F);
    canvas.drawBitmap(profile, left + ScreenUtils.dip2px(context, 10.0F), iconTop, null);
  }
}
