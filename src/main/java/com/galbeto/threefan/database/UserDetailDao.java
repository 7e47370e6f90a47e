package com.galbeto.threefan.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.galbeto.threefan.bean.UserDetailBean;

/**
 * Keeps the one logged-in user (token and profile data) as fastjson JSON in private
 * SharedPreferences, so it survives a restart.
 */
public class UserDetailDao {
    private static final String PREFS_NAME = "user_detail";
    private static final String KEY_USER = "user";
    private final SharedPreferences preferences;

    public UserDetailDao(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the stored user. null removes it (log-out).
     */
    public void addUser(UserDetailBean user) {
        if (user == null) {
            preferences.edit().remove(KEY_USER).commit();
        } else {
            preferences.edit().putString(KEY_USER, JSON.toJSONString(user)).commit();
        }
    }

    /**
     * The stored user, or null when none is stored.
     */
    public UserDetailBean queryUser() {
        String json = preferences.getString(KEY_USER, null);
        return json == null ? null : JSON.parseObject(json, UserDetailBean.class);
    }
}
