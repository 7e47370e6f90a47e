/*
 * The activity decodes the image path from the Intent, starts with the largest centred square, and
 * keeps that square as the crop rectangle in bitmap pixels. Each layout change places the frame
 * rectangle in view coordinates. Pinch and drag gestures change crop, keepInside pushes crop back
 * inside the bitmap, and showCrop draws crop onto frame through the ImageView's matrix. Until the
 * first layout, frame is empty, so gestures and drawing wait for it.
 */
package com.galbeto.threefan.crop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at EXTRA_IMAGE_PATH to a square: the square frame stays in the middle and the
 * image moves (one finger) and zooms (two fingers) under it. Done writes the square as a JPEG in
 * the cache folder and returns its path under EXTRA_IMAGE_PATH with result code RESULT_CROPPED;
 * cancel returns RESULT_CANCELED.
 */
@BindLayoutById(layoutId = "activity_image_cropper")
public class ImageCropperActivity extends BaseActivity {

    /**
     * The same key carries the source path in and the cropped file's path back out.
     */
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    /**
     * This code is returned instead of RESULT_OK, so a caller must test for it.
     */
    public static final int RESULT_CROPPED = 1001;
    // The longest side the image is decoded at.
    private static final int MAX_DECODE_SIZE = 2048;
    // The smallest square is this part of the largest one.
    private static final float MAX_ZOOM = 10f;

    @BindViewById
    private ImageView ivCropImage;
    @BindViewById
    private View vCropFrame;

    /**
     * The bitmap is decoded once in initUI and may be down-sampled. crop refers to this bitmap's
     * pixels, not to the file's full size, so the saved square can be smaller than the original
     * image.
     */
    private Bitmap bitmap;
    // The square to keep, in bitmap pixels.
    private final RectF crop = new RectF();
    // The frame on screen, in ivCropImage's coordinates.
    private final RectF frame = new RectF();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initUI() {
        // If the file cannot be decoded, decode returns null and the activity closes without
        // setting a result, which the caller receives as RESULT_CANCELED.
        bitmap = decode(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
        if (bitmap == null) {
            finish();
            return;
        }
        // Example: a 1600×1200 bitmap gives side 1200 and crop (200, 0, 1400, 1200).
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        crop.set((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
                (bitmap.getWidth() + side) / 2, (bitmap.getHeight() + side) / 2);
        ivCropImage.setImageBitmap(bitmap);
        GradientDrawable border = new GradientDrawable();
        // The stroke is 2 dp, converted to pixels with the screen density.
        border.setStroke((int) (2 * getResources().getDisplayMetrics().density), Color.WHITE);
        vCropFrame.setBackground(border);
        // The view has no size yet in initUI, so the frame is placed again on each layout change.
        ivCropImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                placeFrame();
            }
        });

        ScaleGestureDetector zoom = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Screen pixels per bitmap pixel.
                float scale = frame.width() / crop.width();
                // The image point under the fingers stays under them.
                float x = crop.left + (detector.getFocusX() - frame.left) / scale;
                float y = crop.top + (detector.getFocusY() - frame.top) / scale;
                float largest = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // The new side is the current side divided by the pinch factor, capped at the
                // smaller bitmap side and floored at a tenth of it. Example: with a 1200 side and
                // a 600 crop, factor 2 gives 300, factor 0.25 gives 2400 capped to 1200, and the
                // floor is 120.
                float size = Math.max(largest / MAX_ZOOM, Math.min(largest, crop.width() / detector.getScaleFactor()));
                float newScale = frame.width() / size;
                // This solves for the corner that keeps image point (x, y) at the same screen
                // point at the new scale.
                float left = x - (detector.getFocusX() - frame.left) / newScale;
                float top = y - (detector.getFocusY() - frame.top) / newScale;
                crop.set(left, top, left + size, top + size);
                // Near an edge this shift can move the focus point slightly off the fingers.
                keepInside();
                return true;
            }
        });
        GestureDetector pan = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float scale = frame.width() / crop.width();
                // distanceX and distanceY are the finger's travel since the last event, positive
                // when moving left or up. Dividing by scale turns them into bitmap pixels, and
                // moving the square that way makes the image follow the finger.
                crop.offset(distanceX / scale, distanceY / scale);
                keepInside();
                return true;
            }
        });
        ivCropImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Before the first layout, frame is empty and scale would be 0, which would make
                // the listeners' divisions infinite, so touches are ignored until then.
                if (!frame.isEmpty()) {
                    zoom.onTouchEvent(event);
                    pan.onTouchEvent(event);
                }
                // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture
                // coming to this listener.
                return true;
            }
        });
    }

    /**
     * The first pass reads only the size. The sample is then doubled until the longer side divided
     * by it is at most 2048, and the second pass decodes at that sample. Example: a 5000×3000 file
     * fails at 2 (2500), so sample 4 gives a 1250×750 bitmap.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        // Fresh options turn inJustDecodeBounds off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    // The frame is the largest square in the image area, less a margin, in its middle.
    private void placeFrame() {
        float margin = 16 * getResources().getDisplayMetrics().density;
        float width = ivCropImage.getWidth();
        float height = ivCropImage.getHeight();
        // Taking the maximum with 0 stops side going negative when the view is smaller than two
        // margins; a side of 0 leaves frame empty. Example: a 1080×1500 view at density 2.625
        // gives margin 42, side 996 and frame (42, 252, 1038, 1248).
        float side = Math.max(0, Math.min(width, height) - 2 * margin);
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        ViewGroup.LayoutParams lp = vCropFrame.getLayoutParams();
        // The layout params are set only when the size changed, which avoids requesting a new
        // layout when the frame view already has the right size.
        if (lp.width != (int) side) {
            lp.width = (int) side;
            lp.height = (int) side;
            vCropFrame.setLayoutParams(lp);
        }
        showCrop();
    }

    private void keepInside() {
        // If the square sticks out on the left, the first term moves it right by that overhang; if
        // it sticks out on the right, the second term moves it left. Example: on a 1600-wide
        // bitmap, left −50 gives +50. Both cannot apply at once, because the side never exceeds
        // the smaller bitmap side.
        crop.offset(Math.max(0, -crop.left) - Math.max(0, crop.right - bitmap.getWidth()),
                Math.max(0, -crop.top) - Math.max(0, crop.bottom - bitmap.getHeight()));
        showCrop();
    }

    // Shows the image so that the crop square fills the frame.
    private void showCrop() {
        if (frame.isEmpty()) {
            return;
        }
        // The matrix moves crop's corner to the origin, scales crop's side to frame's side, then
        // moves it to frame's corner. Example: a 1200 crop in a 996 frame gives scale 0.83. The
        // matrix takes effect only when the ImageView uses the MATRIX scale type.
        float scale = frame.width() / crop.width();
        Matrix matrix = new Matrix();
        matrix.setTranslate(-crop.left, -crop.top);
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.left, frame.top);
        ivCropImage.setImageMatrix(matrix);
    }

    @Override
    @OnClickEvent(ids = {"tvCropCancel", "tvCropDone"})
    public void onClick(View view) {
        // The other bound id, tvCropCancel, falls to the cancel branch.
        if (view.getId() == R.id.tvCropDone) {
            saveCrop();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void saveCrop() {
        int left = Math.round(crop.left);
        int top = Math.round(crop.top);
        // Rounding can push left + size one pixel past the bitmap edge, and createBitmap throws on
        // that, so size is also clipped to what remains. Example: left 399.6 and width 1200.5 on a
        // 1600 bitmap give left 400 and size min(1201, 1200) = 1200.
        int size = Math.min(Math.round(crop.width()), Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
        Bitmap square = Bitmap.createBitmap(bitmap, left, top, size, size);
        // A timestamped name gives each crop its own file in the app's cache folder.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90 out of 100.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the activity stays open without a result, so the user can try
            // again or cancel.
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_IMAGE_PATH, file.getAbsolutePath());
        setResult(RESULT_CROPPED, data);
        finish();
    }
}
