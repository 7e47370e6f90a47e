/*
 * Supplies Fresco with the limits of its decoded-bitmap cache. The limits are computed from the
 * given ActivityManager's heap class each time get() is called.
 */
package com.galbeto.threefan.config;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Sizes Fresco's decoded-bitmap memory cache to a quarter of the app's heap class.
 */
public class MyBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private static final int MAX_CACHE_ENTRIES = 256;
    private final ActivityManager activityManager;

    public MyBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        // getMemoryClass() is in megabytes.
        int maxCacheSize = activityManager.getMemoryClass() * ByteConstants.MB / 4;
        // The arguments are, in order: total bytes, at most 256 entries, then the eviction queue's
        // byte and entry limits and the largest single entry, which are left unbounded. Example: a
        // 256 MB heap class gives 256 × 1048576 / 4 = 67108864 bytes, which is 64 MB.
        return new MemoryCacheParams(maxCacheSize, MAX_CACHE_ENTRIES, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
