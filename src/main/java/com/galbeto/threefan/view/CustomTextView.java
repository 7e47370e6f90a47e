/*
 * Applies one of three bundled font files from the app's assets to a TextView, chosen by the
 * fontType attribute set in the layout. The one- and two-argument constructors hand on to the
 * three-argument one, which reads the attribute once, recycles the attribute array and picks the
 * typeface in a switch. The typeface is chosen only at construction.
 */
package com.galbeto.threefan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galbeto.threefan.R;

/**
 * 自定义TextView字体
 */
public class CustomTextView extends TextView {
    /**
     * These are the accepted values of the fontType attribute, and each one maps to a single asset
     * font file in the switch below.
     */
    private static final String FONT_ROMAN_BOLD_ITALIC = "font_roman_bold_italic";
    private static final String FONT_ROMAN_NORMAL = "font_roman_normal";
    private static final String FONT_ROMAN_ITALIC = "font_roman_italic";
    private TypedArray typedArray;
    private String fontType;

    /**
     * Passes null attributes, so no fontType is found and the default typeface stays.
     */
    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the fontType attribute of the CustomTextView styleable. Only the three font
        // names below change the typeface; any other value, or none, keeps the default.
        typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        fontType = typedArray.getString(R.styleable.CustomTextView_fontType);
        typedArray.recycle();
        // A missing attribute gives null, and a switch on a null String throws. It is mapped to
        // the empty string instead, which matches no case and keeps the inherited typeface.
        switch (fontType == null ? "" : fontType) {
            case FONT_ROMAN_BOLD_ITALIC:
                //加粗倾斜
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/timesbi.ttf"));
                break;
            case FONT_ROMAN_NORMAL:
                //正常字体
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/times-new-roman.ttf"));
                break;

            case FONT_ROMAN_ITALIC:
                //倾斜
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/roman_italic.ttf"));
                break;
        }

    }
}
