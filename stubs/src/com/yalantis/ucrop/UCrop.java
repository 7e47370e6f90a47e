/* Stand-in for uCrop (com.yalantis.ucrop), not served in the form the app uses. The crop itself is the app's own screen,
 * com.galbeto.threefan.crop.ImageCropperActivity: start() opens it for a result with the source path under
 * "EXTRA_IMAGE_PATH" (and the options as extras), and hands its answer (code 1001, the cropped path under
 * "EXTRA_IMAGE_PATH") back to the fragment as uCrop's: RESULT_OK with the output uri under EXTRA_OUTPUT_URI. It crops
 * the one source image; the other paths of a multiple selection are not passed on. */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

public class UCrop {
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.EXTRA_INPUT_URI";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.EXTRA_ASPECT_RATIO_X";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.EXTRA_ASPECT_RATIO_Y";
    private static final String CROP_ACTIVITY = "com.galbeto.threefan.crop.ImageCropperActivity";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
        extras.putString("EXTRA_IMAGE_PATH", source.getPath());
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    /** The crop screen decodes its image itself, so the engine is not used. */
    public void setImageEngine(UCropImageEngine engine) {
    }

    /** Opens the crop screen; its result comes back to fragment under requestCode. */
    public void start(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent().setClassName(activity, CROP_ACTIVITY).putExtras(extras);
        ((ComponentActivity) activity).getActivityResultRegistry().register("ucrop" + requestCode,
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Intent data = result.getData();
                        boolean cropped = result.getResultCode() == 1001 && data != null;
                        if (cropped) {
                            data.putExtra(EXTRA_OUTPUT_URI, Uri.fromFile(new File(data.getStringExtra("EXTRA_IMAGE_PATH"))));
                        }
                        fragment.onActivityResult(requestCode, cropped ? Activity.RESULT_OK : result.getResultCode(), data);
                    }
                }).launch(intent);
    }

    public static class Options {
        private static final String PREFIX = "com.yalantis.ucrop.";
        final Bundle bundle = new Bundle();

        public void setShowCropGrid(boolean show) {
            bundle.putBoolean(PREFIX + "ShowCropGrid", show);
        }

        public void setCircleDimmedLayer(boolean circle) {
            bundle.putBoolean(PREFIX + "CircleDimmedLayer", circle);
        }

        public void withAspectRatio(float x, float y) {
            bundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
            bundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        }

        public void isCropDragSmoothToCenter(boolean smooth) {
            bundle.putBoolean(PREFIX + "CropDragSmoothToCenter", smooth);
        }

        public void isForbidCropGifWebp(boolean forbid) {
            bundle.putBoolean(PREFIX + "ForbidCropGifWebp", forbid);
        }

        public void isForbidSkipMultipleCrop(boolean forbid) {
            bundle.putBoolean(PREFIX + "ForbidSkipMultipleCrop", forbid);
        }

        public void setMaxScaleMultiplier(float multiplier) {
            bundle.putFloat(PREFIX + "MaxScaleMultiplier", multiplier);
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean(PREFIX + "HideBottomControls", hide);
        }
    }
}
