/*
 * Starts a uCrop session for PictureSelector with a fixed aspect ratio, which is 1:1 unless the
 * two-argument constructor sets another. Images inside the crop screen load through Glide. Plain
 * thumbnails load at 180 by 180 pixels once the context is confirmed usable. Bitmaps are scaled to
 * the size uCrop asks for and passed back through its callback. buildOptions fixes the crop
 * screen's look and limits, and the crop result returns to the fragment under the given request
 * code.
 */
package com.galbeto.threefan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.CropFileEngine;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import java.util.ArrayList;

public class ImageFileCropEngine implements CropFileEngine {

    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    public ImageFileCropEngine() {

    }

    public ImageFileCropEngine(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    @Override
    public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
        UCrop.Options options = buildOptions();
        UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
        uCrop.withOptions(options);
        uCrop.setImageEngine(new UCropImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                // Skips the load when the context is a finishing or destroyed Activity, since
                // Glide.with on a destroyed Activity throws.
                if (!ImageLoaderUtils.assertValidRequest(context)) {
                    return;
                }
                Glide.with(context)
                        .load(url)
                        .override(180, 180)
                        .into(imageView);
            }

            @Override
            public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                Glide.with(context).asBitmap()
                        .load(url)
                        .override(maxWidth, maxHeight)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (call != null) {
                                    call.onCall(resource);
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                // Glide calls this when it clears the target, and the callback
                                // then gets null instead of a bitmap.
                                if (call != null) {
                                    call.onCall(null);
                                }
                            }
                        });
            }
        });
        // requireActivity throws IllegalStateException if the fragment is detached; the result is
        // delivered to the fragment under requestCode.
        uCrop.start(fragment.requireActivity(), fragment, requestCode);
    }

    /**
     * 配制UCrop，可根据需求自我扩展
     */
    private UCrop.Options buildOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setShowCropGrid(false);
        options.setCircleDimmedLayer(false);
        options.withAspectRatio(aspectRatioX, aspectRatioY);
        options.isCropDragSmoothToCenter(false);
        options.isForbidCropGifWebp(false);
        options.isForbidSkipMultipleCrop(false);
        options.setMaxScaleMultiplier(100);
        options.setHideBottomControls(true);
        return options;
    }
}
