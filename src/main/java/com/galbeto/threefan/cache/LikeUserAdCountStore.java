/*
 * Persists one int counter in a private preferences file through three static calls: store, fetch
 * and clear. Each call takes an Activity only to reach those preferences.
 */
package com.galbeto.threefan.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * How many ads were liked since the check-likes dialog was last shown.
 */
public class LikeUserAdCountStore {
    private static final String FILE_NAME = "threefan_like_ad_count";
    private static final String KEY = "like_ad_count";

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void store(Activity activity, int count) {
        // commit() writes to disk synchronously on the calling thread before it returns.
        prefs(activity).edit().putInt(KEY, count).commit();
    }

    public static int fetch(Activity activity) {
        // Returns 0 both before the first store and after clear().
        return prefs(activity).getInt(KEY, 0);
    }

    public static void clear(Activity activity) {
        prefs(activity).edit().remove(KEY).commit();
    }
}
