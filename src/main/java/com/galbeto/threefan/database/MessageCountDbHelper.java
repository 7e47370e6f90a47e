package com.galbeto.threefan.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbeto.threefan.bean.UnreadMessageCountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread message count per contact (user_id) and signed-in account (self_user_id), in the table
 * message_count of MessageDbHelper's DB.
 */
public class MessageCountDbHelper {
    private static final String TABLE = "message_count";

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT NOT NULL, self_user_id TEXT NOT NULL,"
                + " count INTEGER NOT NULL, PRIMARY KEY (user_id, self_user_id))");
    }

    /**
     * The row of this contact for this account: a list of one, or empty when none is stored.
     */
    public static List<UnreadMessageCountBean> getMessageCountById(String userId, String selfUserId) {
        List<UnreadMessageCountBean> list = new ArrayList<>();
        try (Cursor c = MessageDbHelper.getDatabase().rawQuery("SELECT user_id, self_user_id, count FROM " + TABLE
                + " WHERE user_id = ? AND self_user_id = ?", new String[]{userId, selfUserId})) {
            while (c.moveToNext()) {
                UnreadMessageCountBean bean = new UnreadMessageCountBean();
                bean.setUserId(c.getString(0));
                bean.setSelfUserId(c.getString(1));
                bean.setCount(c.getInt(2));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * The unread messages of all contacts of this account, 0 when none is stored.
     */
    public static int getMessageCountTotal(String selfUserId) {
        try (Cursor c = MessageDbHelper.getDatabase().rawQuery("SELECT SUM(count) FROM " + TABLE
                + " WHERE self_user_id = ?", new String[]{selfUserId})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * Inserts the row, replacing any stored count of the same contact and account.
     */
    public static void saveMessageCount(UnreadMessageCountBean bean) {
        MessageDbHelper.getDatabase().insertWithOnConflict(TABLE, null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Changes the count of a stored row; without a stored row nothing is written.
     */
    public static void updateMessageCount(UnreadMessageCountBean bean) {
        MessageDbHelper.getDatabase().update(TABLE, values(bean), "user_id = ? AND self_user_id = ?",
                new String[]{bean.getUserId(), bean.getSelfUserId()});
    }

    private static ContentValues values(UnreadMessageCountBean bean) {
        ContentValues values = new ContentValues();
        values.put("user_id", bean.getUserId());
        values.put("self_user_id", bean.getSelfUserId());
        values.put("count", bean.getCount());
        return values;
    }
}
