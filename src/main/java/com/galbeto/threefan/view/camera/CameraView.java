/*
 * Shows a camera preview through the Camera API. The camera opens when the view attaches and is
 * released on detach or when the surface goes away; surfaceCreated reopens it if needed. photo
 * holds the file from capture until retake, and showPhoto switches the buttons between the preview
 * and photo states. setCameraListener must come before any button is pressed, since clicks call
 * the listener directly. frontCamera takes effect the next time the camera opens.
 */
package com.galbeto.threefan.view.camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A camera preview with a shutter button and a close button. The shutter takes a photo and writes
 * the camera's JPEG to a file in the save folder, then shows it with keep and retake buttons: keep
 * hands its path to captureSuccess, retake deletes it and calls cancel, close calls quit.
 */
@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout implements SurfaceHolder.Callback, View.OnClickListener {

    private final SurfaceView surfaceView;
    private final ImageView photoView;
    private final ImageView captureButton;
    private final ImageView quitButton;
    private final ImageView retakeButton;
    private final ImageView confirmButton;
    /**
     * Null while closed or after a failed open; onClick and the surface callbacks check it before
     * use.
     */
    private Camera camera;
    private boolean frontCamera;
    private CameraListener listener;
    private String saveDir;
    /**
     * Set once the JPEG is written and cleared by retake; surfaceChanged reads it to leave the
     * preview stopped while a photo is shown.
     */
    private File photo;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        photoView = new ImageView(context);
        photoView.setBackgroundColor(Color.BLACK);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setVisibility(GONE);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        captureButton = addButton(android.R.drawable.ic_menu_camera, R.string.camera_capture, Gravity.CENTER_HORIZONTAL);
        quitButton = addButton(android.R.drawable.ic_menu_close_clear_cancel, R.string.camera_quit, Gravity.START);
        retakeButton = addButton(android.R.drawable.ic_menu_revert, R.string.camera_retake, Gravity.START);
        confirmButton = addButton(android.R.drawable.ic_menu_save, R.string.camera_confirm, Gravity.END);
        // Starts in the preview state.
        showPhoto(false);
    }

    @Override
    public void onClick(View v) {
        if (v == captureButton) {
            capture();
        } else if (v == quitButton) {
            listener.quit();
        } else if (v == retakeButton) {
            retake();
        } else if (v == confirmButton) {
            // The path is handed over; the photo stays on screen and the file is kept.
            listener.captureSuccess(photo.getAbsolutePath());
        }
    }

    private ImageView addButton(int icon, int description, int gravity) {
        ImageView button = new ImageView(getContext());
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (64 * density);
        int margin = (int) (32 * density);
        int padding = (int) (16 * density);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        button.setBackground(circle);
        button.setImageResource(icon);
        button.setPadding(padding, padding, padding, padding);
        button.setContentDescription(ViewUtils.getString(description));
        button.setOnClickListener(this);
        LayoutParams lp = new LayoutParams(size, size, Gravity.BOTTOM | gravity);
        lp.setMargins(margin, margin, margin, margin);
        addView(button, lp);
        return button;
    }

    /**
     * frontCamera: take the photo with the front camera when there is one.
     */
    public void setCameraListener(boolean frontCamera, CameraListener listener) {
        this.frontCamera = frontCamera;
        this.listener = listener;
    }

    /**
     * The folder photos are written to (the cache folder if not set).
     */
    public void setSaveVideoPath(String path) {
        saveDir = path;
    }

    private void showPhoto(boolean show) {
        photoView.setVisibility(show ? VISIBLE : GONE);
        retakeButton.setVisibility(show ? VISIBLE : GONE);
        confirmButton.setVisibility(show ? VISIBLE : GONE);
        captureButton.setVisibility(show ? GONE : VISIBLE);
        quitButton.setVisibility(show ? GONE : VISIBLE);
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        // Picks the first camera facing the wanted way, else the first one.
        int count = Camera.getNumberOfCameras();
        // Camera 0 when none faces the wanted way; -1 when the device lists none, which leads to
        // Camera.open() below.
        int id = count > 0 ? 0 : -1;
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo candidate = new Camera.CameraInfo();
            Camera.getCameraInfo(i, candidate);
            // With frontCamera true this matches a front camera, otherwise any camera not facing
            // front.
            if ((candidate.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == frontCamera) {
                id = i;
                break;
            }
        }
        Camera.CameraInfo info = null;
        if (id >= 0) {
            info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
        }
        try {
            camera = info == null ? Camera.open() : Camera.open(id);
        } catch (RuntimeException e) {
            // In use by another app, or no permission: the shutter does nothing.
            camera = null;
        }
        if (camera == null) {
            return;
        }
        if (info != null) {
            // The photo is turned upright for a portrait screen; the preview for the screen's rotation.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(info.orientation);
            camera.setParameters(parameters);
            // rotation() is a Surface.ROTATION_ value from 0 to 3, so times 90 gives the screen's
            // degrees.
            int degrees = 90 * rotation();
            // The front preview is mirrored, so its angle runs the other way. A front sensor at
            // 270 on an unrotated screen gives (360 - 270) % 360 = 90. A back sensor at 90 with
            // the screen turned 90 gives (90 - 90 + 360) % 360 = 0.
            camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360);
        } else {
            // With no camera info, assumes a sensor mounted for a portrait screen.
            camera.setDisplayOrientation(90);
        }
    }

    private int rotation() {
        // getDisplay is null until the view is attached; rotation 0 is assumed then.
        return getDisplay() == null ? Surface.ROTATION_0 : getDisplay().getRotation();
    }

    private void startPreview(SurfaceHolder holder) {
        // The camera may have been released by surfaceDestroyed or a detach, so it is reopened
        // here.
        openCamera();
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void capture() {
        if (camera == null) {
            return;
        }
        // Hidden while the picture is taken, so a second tap can't call takePicture before the
        // callback.
        captureButton.setVisibility(GONE);
        // Only the JPEG callback is given. The Camera API stops the preview after takePicture,
        // which is why retake restarts it.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // The folder is created if missing; the result of mkdirs is not checked.
                File dir = saveDir != null ? new File(saveDir) : getContext().getCacheDir();
                dir.mkdirs();
                // A timestamped name gives each capture its own file.
                photo = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
                // The camera's JPEG bytes go to the file as they come.
                try (FileOutputStream out = new FileOutputStream(photo)) {
                    // Null data writes an empty file, which then decodes to no bitmap.
                    out.write(data == null ? new byte[0] : data);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Brings the shutter back so another capture can be tried.
                    captureButton.setVisibility(VISIBLE);
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half width and half height, a quarter of the pixels, for display; the
                // file keeps full size.
                options.inSampleSize = 2;
                photoView.setImageBitmap(BitmapFactory.decodeFile(photo.getAbsolutePath(), options));
                showPhoto(true);
            }
        });
    }

    private void retake() {
        // Deletes the file and clears photo, so surfaceChanged may restart the preview again.
        photo.delete();
        photo = null;
        photoView.setImageBitmap(null);
        showPhoto(false);
        listener.cancel();
        if (camera != null) {
            // Resumes the preview that takePicture stopped.
            camera.startPreview();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        openCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the camera so it is free for other apps while the view is off screen.
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A surface change while a photo is shown leaves the preview stopped; otherwise the
        // preview restarts on the changed surface.
        if (camera != null && photo == null) {
            camera.stopPreview();
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once released here, the camera opens again on the next surfaceCreated.
        releaseCamera();
    }
}
