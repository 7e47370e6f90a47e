package com.galbeto.threefan.view.camera;

import java.io.File;

/**
 * Callbacks of {@link CameraView}. It takes photos only: recordSuccess and success (a recorded
 * video) are never called by it.
 */
public interface CameraListener {

    /**
     * The photo the user kept, as a JPEG file.
     */
    void captureSuccess(String imagePath);

    /**
     * The user threw the photo away to take another.
     */
    void cancel();

    /**
     * The user closed the camera.
     */
    void quit();

    void recordSuccess(String videoPath);

    void success(File videoFile);
}
