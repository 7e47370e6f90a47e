package com.galbeto.threefan.cache;

import android.app.Activity;
import android.content.Context;

/**
 * The password of the last sign-in or registration (plain text), kept
 * in private preferences for the sign-in form.
 */
public class UserPasswordStore {
    private static final String FILE_NAME = "threefan_user_password";
    private static final String KEY = "user_password";

    public static void store(Activity activity, String password) {
        activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(KEY, password).commit();
    }

    public static String fetch(Activity activity) {
        return activity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY, "");
    }
}
