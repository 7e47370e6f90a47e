/*
 * Full-screen camera that VerifyActivity opens to capture one photo and return its file path.
 * initUI sets CameraView's save directory from FileUtil and registers the listener. captureSuccess
 * puts the path under "INTENT_VERIFY_PHOTO_URL" with RESULT_OK and finishes; quit finishes without
 * setting a result, so the caller receives RESULT_CANCELED and ignores it.
 */
package com.galbeto.threefan.ui.profile.activity;

import android.content.Intent;
import android.util.Log;

import com.galbeto.threefan.base.BaseActivity;
import com.galbeto.threefan.utils.FileUtil;
import com.galbeto.threefan.utils.viewinject.annotation.BindLayoutById;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.view.camera.CameraListener;
import com.galbeto.threefan.view.camera.CameraView;

import java.io.File;

@BindLayoutById(layoutId = "activity_verify_take_photo")
public class VerifyTakePhotoActivity extends BaseActivity {
    @BindViewById
    private CameraView mCameraView;

    @Override
    protected void initUI() {
        // The trailing separator lets saved file names be joined directly onto the directory path.
        mCameraView.setSaveVideoPath(FileUtil.getAbsolutePath(this)+ File.separator);
        mCameraView.setCameraListener(true, new CameraListener() {
            @Override
            public void captureSuccess(String imagePath) {
                Intent intent = new Intent();
                // This key is the one VerifyActivity reads in onActivityResult.
                intent.putExtra("INTENT_VERIFY_PHOTO_URL", imagePath);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void cancel() {

            }

            @Override
            public void quit() {
                finish();
            }

            @Override
            public void recordSuccess(String videoPath) {

            }

            @Override
            public void success(File videoFile) {
                // A finished file is only logged here and nothing is returned to the caller.
                Log.d("File", videoFile.getAbsolutePath());
            }
        });
    }

}
