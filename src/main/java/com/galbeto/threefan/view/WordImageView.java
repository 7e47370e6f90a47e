/*
 * Reads the text, its colour (black by default) and its size (12sp by default) once, in the
 * constructor. After the image is drawn, onDraw writes the text in bold with its centre on the
 * view's centre. With no android:text the view draws as a plain ImageView.
 */
package com.galbeto.threefan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.galbeto.threefan.R;

/**
 * An ImageView that writes its android:text centred over its image: the word on a placeholder image button. The word
 * shows and hides with the view, whatever image the code sets.
 */
public class WordImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String word;

    public WordImageView(Context context) {
        this(context, null);
    }

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WordImageView);
        word = typedArray.getString(R.styleable.WordImageView_android_text);
        paint.setColor(typedArray.getColor(R.styleable.WordImageView_android_textColor, Color.BLACK));
        // The 12sp default is converted to pixels with the display metrics, so it follows the
        // user's font scale.
        paint.setTextSize(typedArray.getDimension(R.styleable.WordImageView_android_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
        typedArray.recycle();
        // Centre alignment makes the x given to drawText the middle of the text.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (word != null) {
            // ascent is negative and descent positive, so this puts the middle of the glyph box on
            // the view's middle. With height 100, ascent -30 and descent 8, the baseline is at 61
            // and the text spans 31 to 69.
            canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
