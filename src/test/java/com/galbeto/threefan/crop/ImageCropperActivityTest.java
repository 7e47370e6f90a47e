package com.galbeto.threefan.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galbeto.threefan.R;
import com.galbeto.threefan.ThreeFanApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The crop screen sign-up step two opens for a chosen photo. */
@RunWith(RobolectricTestRunner.class)
public class ImageCropperActivityTest {

    /** A 40x20 JPEG, red on the left half and blue on the right, as the photo picker would hand over. */
    private static File photo() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        File file = File.createTempFile("photo", ".jpg", ThreeFanApp.getContext().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static Activity start(String path) {
        Intent intent = new Intent(ThreeFanApp.getContext(), ImageCropperActivity.class);
        intent.putExtra("EXTRA_IMAGE_PATH", path);
        Activity activity = Robolectric.buildActivity(ImageCropperActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void doneReturnsTheMovedSquareAsJpeg() throws IOException {
        Activity activity = start(photo().getPath());
        View image = activity.findViewById(R.id.ivCropImage);
        // One finger drags the image left as far as it goes: the square shows the right (blue) half.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int i = 1; i <= 5; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 300 - i * 50, 200, 0));
        }
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 200, 0));
        activity.findViewById(R.id.tvCropDone).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1001, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("EXTRA_IMAGE_PATH");
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        int pixel = cropped.getPixel(2, 10);
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }
}
