/*
 * Holds Android resource type names and one lookup method per type. Each getter takes a context
 * and a resource name but reads only the name, passing it with the matching type constant to
 * ViewUtils.getResId and returning that result unchanged.
 */
package com.galbeto.threefan.utils.viewinject.utils;

import android.content.Context;

import com.galbeto.threefan.utils.ViewUtils;

/**
 * 资源工具类
 */
public class ResourcesUtils {

    /**
     * 布局文件
     */
    public static final String RES_LAYOUT = "layout";
    /**
     * id
     */
    public static final String RES_ID = "id";
    /**
     * 动画
     */
    public static final String RES_ANIM = "anim";
    /**
     * menu的xml
     */
    public static final String RES_MENU = "menu";
    /**
     * 颜色
     */
    public static final String RES_COLOR = "color";
    /**
     * 图片
     */
    public static final String RES_DRAWABLE = "drawable";
    /**
     * 尺寸
     */
    public static final String RES_DIMEN = "dimen";

    /**
     * style
     */
    public static final String RES_STYLE = "style";

    /**
     * string
     */
    public static final String RES_STRING = "string";

    /**
     * This is the RES_ID lookup; getStringId, getDrawableId and the other getters below differ
     * only in the type constant they pass.
     */
    public static int getId(Context context, String name) {
        return ViewUtils.getResId(name, RES_ID);

    }

    public static int getStringId(Context context, String name) {
        return ViewUtils.getResId(name, RES_STRING);

    }

    public static int getDrawableId(Context context, String name) {
        return ViewUtils.getResId(name, RES_DRAWABLE);

    }

    /**
     * RES_LAYOUT is the same text as the default type of BindRes, so this getter matches what
     * BindResUtils looks up when no type is given.
     */
    public static int getLayoutId(Context context, String name) {
        return ViewUtils.getResId(name, RES_LAYOUT);

    }

    public static int getStyleId(Context context, String name) {
        return ViewUtils.getResId(name, RES_STYLE);

    }

    public static int getColorId(Context context, String name) {
        return ViewUtils.getResId(name, RES_COLOR);

    }

    public static int getDimenId(Context context, String name) {
        return ViewUtils.getResId(name, RES_DIMEN);

    }

    public static int getAnimId(Context context, String name) {
        return ViewUtils.getResId(name, RES_ANIM);
    }

    public static int getMenuId(Context context, String name) {
        return ViewUtils.getResId(name, RES_MENU);
    }

}
