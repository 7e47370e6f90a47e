package com.galbeto.threefan.cache;

import android.app.Activity;
import android.content.Context;

/**
 * The last user name that signed in or registered, kept in private preferences for the sign-in form.
 */
public class UserNameStore {
    private static final String FILE_NAME = "threefan_user_name";
    private static final String KEY = "user_name";

    public static void store(Activity activity, String userName) {
        activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(KEY, userName).commit();
    }

    public static String fetch(Activity activity) {
        return activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY, "");
    }
}
