/*
 * Decodes the resource named by android:src once, in the constructor. On API 28 and up it becomes
 * a drawable that runs its own animation; below that it becomes a Movie. Whichever exists is drawn
 * scaled to fit inside the padding and centred. The animated drawable asks for redraws through the
 * callback set to this view, which verifyDrawable accepts. On the Movie path, onDraw picks the
 * frame from elapsed uptime and posts the next frame itself. play resets the play count and start
 * time that drawMovie reads.
 */
package com.galbeto.threefan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

/**
 * Plays the animated GIF given as android:src (a raw or drawable resource), scaled to fit. It
 * loops until play(times) asks for a number of plays; play restarts it.
 */
public class GifView extends View {

    // API 28+: the decoded image, animated for a GIF.
    private Drawable drawable;
    // Below API 28.
    private Movie movie;
    /**
     * Number of plays asked for by play; 0 or less loops forever on both paths.
     */
    private int times;
    /**
     * Uptime in ms of the first Movie frame drawn since the last play; 0 makes the next drawMovie
     * take the current time as the start.
     */
    private long start;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Asks for android:src alone, so index 0 below is that attribute; a default of 0 means no
        // resource was given.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        int resId = a.getResourceId(0, 0);
        a.recycle();
        // With no source neither drawable nor movie is set, so the view measures as its padding
        // and draws nothing.
        if (resId == 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resId));
                // Without this callback the drawable's frame changes would not redraw the view.
                drawable.setCallback(this);
                // Starts the default endless loop.
                play(0);
            } catch (IOException e) {
                // A resource that fails to decode leaves the view empty, as with no source.
                drawable = null;
            }
        } else {
            // No play call is needed here: times 0 and start 0 already mean loop forever, starting
            // at the first draw.
            movie = Movie.decodeStream(getResources().openRawResource(resId));
        }
    }

    /**
     * Plays the animation from its start, times times (0 loops forever).
     */
    public void play(int times) {
        this.times = times;
        start = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && drawable instanceof AnimatedImageDrawable) {
            AnimatedImageDrawable animated = (AnimatedImageDrawable) drawable;
            animated.stop();
            // The drawable's repeat count is the plays after the first, so play(3) sets 2; 0 or
            // less maps to infinite.
            animated.setRepeatCount(times > 0 ? times - 1 : AnimatedImageDrawable.REPEAT_INFINITE);
            animated.start();
        }
        // Redraws so a Movie restarts from its first frame, since start was cleared above.
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    /**
     * The size of the drawable, else of the movie, else 0.
     */
    private int contentWidth() {
        if (drawable != null) {
            return drawable.getIntrinsicWidth();
        } else if (movie != null) {
            return movie.width();
        }
        return 0;
    }

    private int contentHeight() {
        if (drawable != null) {
            return drawable.getIntrinsicHeight();
        } else if (movie != null) {
            return movie.height();
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = contentWidth();
        int height = contentHeight();
        // Asks for the content size plus padding, limited by the parent through resolveSize;
        // Math.max keeps a negative intrinsic size from shrinking the padding.
        setMeasuredDimension(resolveSize(Math.max(width, 0) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(Math.max(height, 0) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = contentWidth();
        int height = contentHeight();
        // Stops before the scale below would divide by zero.
        if (width <= 0 || height <= 0) {
            return;
        }
        int boxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int boxHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Keeps the aspect ratio. A 100x50 GIF in a 300x300 box gets min(3, 6) = 3, is drawn
        // 300x150, and is shifted (300 - 150) / 2 = 75 down to centre it.
        float scale = Math.min(boxWidth / (float) width, boxHeight / (float) height);
        int save = canvas.save();
        canvas.translate(getPaddingLeft() + (boxWidth - width * scale) / 2f, getPaddingTop() + (boxHeight - height * scale) / 2f);
        canvas.scale(scale, scale);
        if (drawable != null) {
            // Bounds at the intrinsic size, because the canvas already carries the scale.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } else {
            drawMovie(canvas);
        }
        canvas.restoreToCount(save);
    }

    private void drawMovie(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (start == 0) {
            start = now;
        }
        // At least 1 ms, so the modulo and product below never use zero for a GIF reporting no
        // duration.
        int duration = Math.max(movie.duration(), 1);
        long elapsed = now - start;
        // With times 2 and a 500 ms GIF, playing is done once 1000 ms have passed. It then stays
        // on the last millisecond, which is the last frame.
        boolean done = times > 0 && elapsed >= (long) duration * times;
        movie.setTime(done ? duration - 1 : (int) (elapsed % duration));
        movie.draw(canvas, 0, 0);
        if (!done) {
            // Keeps asking for frames while playing; once done, nothing redraws until play is
            // called again.
            postInvalidateOnAnimation();
        }
    }
}
