package com.galbeto.threefan.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

/**
 * When the check-likes dialog was last shown, so it is shown at most once a (local) day.
 */
public class ShowCheckLikeTimeStore {
    private static final String FILE_NAME = "threefan_check_like_time";
    private static final String KEY = "show_time";

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveShowTime(Activity activity) {
        prefs(activity).edit().putLong(KEY, System.currentTimeMillis()).commit();
    }

    public static boolean hasShowToday(Activity activity) {
        return prefs(activity).contains(KEY) && DateUtils.isToday(prefs(activity).getLong(KEY, 0));
    }
}
