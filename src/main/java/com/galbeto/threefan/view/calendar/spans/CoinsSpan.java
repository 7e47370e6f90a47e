/*
 * Draws a coins bitmap behind a line of day text, followed by the red label "+10", placing both
 * relative to the line's left and bottom edges; the paint's colour is saved first and restored at
 * the end so later drawing is unaffected.
 */
package com.galbeto.threefan.view.calendar.spans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.galbeto.threefan.R;
import com.galbeto.threefan.utils.ScreenUtils;

public class CoinsSpan implements LineBackgroundSpan {
  public static final float DEFAULT_RADIUS = 3f;
  private final Context context;

  public CoinsSpan(Context context) {
    this.context = context;
  }

  @Override
  public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNumber) {
    //save
    final int color = paint.getColor();
    paint.setColor(Color.RED);
    // The bitmap is decoded from resources on every draw call.
    Bitmap coins = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_coins);
    float offsetX = left + ScreenUtils.dip2px(context, 8.0F);
    // The icon's top lies at the line bottom, shifted down by the bitmap's own height and up by
    // dip2px(7).
    canvas.drawBitmap(coins, offsetX, coins.getHeight() + bottom - ScreenUtils.dip2px(context, 7.0F), null);
    final String text = "+10";
    // The label starts dip2px(5) past the icon's right edge and sits dip2px(12) below the line
    // bottom.
    float startX = offsetX + coins.getWidth() + ScreenUtils.dip2px(context, 5.0F);
    canvas.drawText(text, startX, bottom + ScreenUtils.dip2px(context, 12.0F), paint);

    //restore
    paint.setColor(color);
  }
}
