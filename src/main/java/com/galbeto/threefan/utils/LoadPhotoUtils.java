/*
 * Loads images into Fresco SimpleDraweeView widgets, falling back to a default avatar picked by
 * the sex code when no usable URL is given. The loadImage overloads narrow to the five-argument
 * one, filling in sex 1, no rounding and no placeholder. setUserAvatarWithTag also checks the URL
 * format and decodes at a fixed square size. Every load shares one transparent background drawable
 * and builds its new controller over the view's old one.
 */
package com.galbeto.threefan.utils;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.galbeto.threefan.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class LoadPhotoUtils {

    public static final int PX_60 = 60;// 60像素
    public static final int PX_100 = 100;// 100像素
    public static final int PX_200 = 200;// 200像素
    public static final int PX_300 = 300;// 300像素
    public static final int PX_400 = 400;// 400像素
    public static final int PX_500 = 500;// 500像素

    /**
     * A single drawable instance shared by every view these methods touch, built once when the
     * class first loads.
     */
    private static ColorDrawable backgroundDrawable = new ColorDrawable(ViewUtils.getColor(R.color.transparent));

    /**
     * 加载图片
     *
     * @param simpleDraweeView 加载控件
     * @param url 图片地址
     */
    public static void loadImage(SimpleDraweeView simpleDraweeView, String url) {
        loadImage(simpleDraweeView, url, 1);
    }

    /**
     * 加载图片
     *
     * @param simpleDraweeView 加载控件
     * @param url 图片地址
     * @param sex 性别
     */
    public static void loadImage(SimpleDraweeView simpleDraweeView, String url, int sex) {
        loadImage(simpleDraweeView, url, null, sex);
    }

    /**
     * 加载图片
     *
     * @param simpleDraweeView 加载控件
     * @param url 图片地址
     * @param roundingParams 角度
     * @param sex 性别
     */
    public static void loadImage(SimpleDraweeView simpleDraweeView, String url, RoundingParams roundingParams, int sex) {
        loadImage(simpleDraweeView, url, roundingParams, -1, sex);
    }

    /**
     * 加载图片
     *
     * @param simpleDraweeView 加载控件
     * @param url 图片地址
     * @param roundingParams 角度
     * @param placeholderRes 默认图，等于-1 的话，就不设置。
     * @param sex 性别
     */
    public static void loadImage(SimpleDraweeView simpleDraweeView, String url, RoundingParams roundingParams, int placeholderRes, int sex) {
        // The hierarchy is changed in place and then set back. Settings skipped here, such as the
        // placeholder when placeholderRes is -1, keep whatever the view already had.
        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        hierarchy.setBackgroundImage(backgroundDrawable);
        if (placeholderRes != -1) {
            hierarchy.setPlaceholderImage(placeholderRes,ScalingUtils.ScaleType.CENTER_CROP);
        }
        if (roundingParams != null) {
            hierarchy.setRoundingParams(roundingParams);
        }
        simpleDraweeView.setHierarchy(hierarchy);

        // A null or empty url shows getDefaultAvatar(sex). A non-empty url is requested without
        // resizing.
        if (!TextUtils.isEmpty(url)) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .build();

            // setOldController lets Fresco reuse the view's current controller instead of
            // allocating a new one, and tap-to-retry lets the user tap a failed image to reload
            // it.
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setTapToRetryEnabled(true)
                    .setOldController(simpleDraweeView.getController())
                    .build();

            simpleDraweeView.setController(draweeController);
        } else {
            loadDefaultImage(simpleDraweeView, sex);
        }
    }

    /**
     * 设置用户头像图片
     *
     * @param draweeView 加载控件
     * @param sex 性别
     * @param url 图片地址
     * @param size 像素大小
     * @param roundingParams 角度
     * size 像素大小 为0，默认为100
     */
    public static void setUserAvatarWithTag(SimpleDraweeView draweeView, int sex, String url, int size, RoundingParams roundingParams) {
        setUserAvatarWithTag(draweeView, sex, url, size, roundingParams, 1);
    }

    /**
     * 设置用户头像图片
     *
     * @param simpleDraweeView 加载控件
     * @param sex 性别
     * @param url 图片地址
     * @param size 像素大小
     * @param roundingParams 角度
     * size 像素大小 为0，默认为100
     */
    public static void setUserAvatarWithTag(SimpleDraweeView simpleDraweeView, int sex, String url, int size, RoundingParams roundingParams, int placeholderRes) {
        // A null view is ignored, and a size of 0 or less becomes 100 px, which is used below as
        // both the decode width and the decode height.
        if (simpleDraweeView == null) return;
        if (size <= 0) {
            size = PX_100;
        }
        // URLUtil.isValidUrl rejects strings without a known scheme prefix, so a path with no
        // scheme falls back to the default avatar.
        if ((TextUtils.isEmpty(url))||(!URLUtil.isValidUrl(url))) {
            // 加载默认图片
            loadDefaultImage(simpleDraweeView, sex);
        } else {
            if (size < 1) {
                size = PX_100;
            }
            GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
            // Unlike loadImage, this applies the rounding even when it is null, which clears any
            // rounding set earlier.
            hierarchy.setRoundingParams(roundingParams);
            hierarchy.setBackgroundImage(backgroundDrawable);
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            simpleDraweeView.setHierarchy(hierarchy);

            // ResizeOptions make Fresco decode the image down to about size by size pixels, for
            // example 100 by 100 when size was 0.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(new ResizeOptions(size, size))
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setTapToRetryEnabled(true)
                    .setOldController(simpleDraweeView.getController())
                    .build();

            simpleDraweeView.setController(controller);
        }
    }

    /**
     * 设置默认头像
     *
     * @param simpleDraweeView 加载控件
     * @param sex 性别
     */
    public static void loadDefaultImage(SimpleDraweeView simpleDraweeView, int sex) {
        simpleDraweeView.setImageURI(Uri.parse("res://com.galbeto.datinglibrary/" + getDefaultAvatar(sex)));
    }

    /**
     * 通过性别获取默认头像id
     *
     * @param sex 性别
     * @return 头像id
     */
    public static int getDefaultAvatar(int sex) {
        // Sex codes 1, 2, 4, 8, 16 and 32 each pick their own drawable. Any other value, including
        // 0 or a combination such as 3, gets the same drawable as 1.
        int resId;
        switch (sex) {
            case 1:
                resId = R.drawable.icon_default_avatar_female;
                break;
            case 2:
                resId = R.drawable.icon_default_avatar_male;
                break;
            case 4:
                resId = R.drawable.icon_default_avatar_ts;
                break;
            case 8:
                resId = R.drawable.icon_default_avatar_mm;
                break;
            case 16:
                resId = R.drawable.icon_default_avatar_ff;
                break;
            case 32:
                resId = R.drawable.icon_default_avatar_mf;
                break;
            default:
                resId = R.drawable.icon_default_avatar_female;
        }
        return resId;

    }

}
