package com.galbeto.threefan.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galbeto.threefan.bean.FilterBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared ads/search filter in memory and keeps it as fastjson JSON in ACache, so it
 * survives a restart. getFilterBean always returns the same object until the next put or clear.
 */
public class FilterUtils {
    private static final String CACHE_NAME = "Filter";
    private static final String KEY_FILTER_BEAN = "acache_filter_bean";
    // distanceProgress 120 means no distance limit
    private static final int NO_DISTANCE_LIMIT = 120;
    private static volatile FilterUtils mInstance = null;
    private Context mContext;
    private FilterBean filterBean;

    private FilterUtils() {
    }

    public static FilterUtils getInstance() {
        if (mInstance == null) {
            synchronized (FilterUtils.class) {
                if (mInstance == null) {
                    mInstance = new FilterUtils();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The stored filter, or a new one without limits (empty gender list, no distance limit).
     */
    public synchronized FilterBean getFilterBean() {
        if (filterBean == null) {
            String json = ACache.get(mContext, CACHE_NAME).getAsString(KEY_FILTER_BEAN);
            if (!TextUtils.isEmpty(json)) {
                filterBean = JSON.parseObject(json, FilterBean.class);
            }
            if (filterBean == null) {
                filterBean = new FilterBean();
                filterBean.setDistanceProgress(NO_DISTANCE_LIMIT);
            }
            if (filterBean.getMatchGender() == null) {
                filterBean.setMatchGender(new ArrayList<>());
            }
        }
        return filterBean;
    }

    public synchronized void putFilterBean(FilterBean bean) {
        filterBean = bean;
        ACache.get(mContext, CACHE_NAME).put(KEY_FILTER_BEAN, JSON.toJSONString(bean));
    }

    public synchronized void clearFilterBean() {
        filterBean = null;
        ACache.get(mContext, CACHE_NAME).remove(KEY_FILTER_BEAN);
    }

    /**
     * Copies every non-null field of src (declared on its class and superclasses) into dest.
     * Lists are copied into new lists, so later edits of src's lists do not reach dest.
     */
    public static void copyPropertiesWithoutNull(Object dest, Object src) throws IllegalAccessException {
        for (Class<?> cls = src.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(src);
                if (value != null) {
                    field.set(dest, value instanceof List ? new ArrayList<>((List<?>) value) : value);
                }
            }
        }
    }
}
