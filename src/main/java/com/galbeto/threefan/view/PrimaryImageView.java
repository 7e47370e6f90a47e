package com.galbeto.threefan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.galbeto.threefan.R;

/**
 * An ImageView whose image is tinted in the app's primary color (colorPrimary).
 */
public class PrimaryImageView extends ImageView {

    public PrimaryImageView(Context context) {
        this(context, null);
    }

    public PrimaryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
    }
}
