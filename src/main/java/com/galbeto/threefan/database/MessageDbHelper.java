package com.galbeto.threefan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.bean.MessageSenderConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * Local chat history, per signed-in account (current_user_id). A message is one row per account,
 * keyed by its server messageId; saving it again replaces the row. The sender is stored as JSON
 * text through MessageSenderConvert. The same DB holds MessageCountDbHelper's table.
 */
public class MessageDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "message.db";
    private static final String TABLE = "message_history";
    private static final int PAGE_SIZE = 20;
    private static final MessageSenderConvert SENDER_CONVERT = new MessageSenderConvert();
    private static MessageDbHelper instance;

    private MessageDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (instance == null) {
            instance = new MessageDbHelper(ThreeFanApp.getInstance());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id TEXT,"
                + " chatroom_id TEXT, created INTEGER, history_id TEXT, message TEXT, type INTEGER, url TEXT,"
                + " local_url TEXT, duration INTEGER, sender TEXT, local_id TEXT, current_user_id TEXT,"
                + " UNIQUE (message_id, current_user_id))");
        db.execSQL("CREATE INDEX message_chatroom ON " + TABLE + " (chatroom_id, current_user_id, created)");
        MessageCountDbHelper.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema.
    }

    public static void saveMessageHistory(MessageHistoryBean bean) {
        ContentValues values = updatableValues(bean);
        values.put("message_id", bean.getMessageId());
        values.put("chatroom_id", bean.getChatroomId());
        values.put("created", bean.getCreated());
        values.put("history_id", bean.getHistoryId());
        values.put("sender", SENDER_CONVERT.convertToDatabaseValue(bean.getSender()));
        values.put("local_id", bean.getLocal_id());
        values.put("current_user_id", bean.getCurrentUserId());
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Rewrites the changeable part (text, type, urls, duration) of the signed-in user's row with
     * the bean's messageId.
     */
    public static void updateMessageHistory(MessageHistoryBean bean) {
        getDatabase().update(TABLE, updatableValues(bean), "message_id = ? AND current_user_id = ?",
                new String[]{bean.getMessageId(), currentUserId()});
    }

    /**
     * One page of a chat, newest first: page offset holds rows offset*20 to offset*20+19.
     */
    public static List<MessageHistoryBean> getMessageListHistory(String chatroomId, int offset) {
        return query("SELECT * FROM " + TABLE + " WHERE chatroom_id = ? AND current_user_id = ?"
                        + " ORDER BY created DESC, CAST(history_id AS INTEGER) DESC, _id DESC LIMIT ? OFFSET ?",
                new String[]{chatroomId, currentUserId(), String.valueOf(PAGE_SIZE), String.valueOf(offset * PAGE_SIZE)});
    }

    public static List<MessageHistoryBean> getMessageListHistoryByMessageId(String messageId) {
        return query("SELECT * FROM " + TABLE + " WHERE message_id = ? AND current_user_id = ?",
                new String[]{messageId, currentUserId()});
    }

    private static ContentValues updatableValues(MessageHistoryBean bean) {
        ContentValues values = new ContentValues();
        values.put("message", bean.getMessage());
        values.put("type", bean.getType());
        values.put("url", bean.getUrl());
        values.put("local_url", bean.getLocalUrl());
        values.put("duration", bean.getDuration());
        return values;
    }

    private static List<MessageHistoryBean> query(String sql, String[] args) {
        List<MessageHistoryBean> list = new ArrayList<>();
        try (Cursor c = getDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                MessageHistoryBean bean = new MessageHistoryBean(
                        c.getString(c.getColumnIndexOrThrow("chatroom_id")),
                        c.getLong(c.getColumnIndexOrThrow("created")),
                        c.getString(c.getColumnIndexOrThrow("history_id")),
                        c.getString(c.getColumnIndexOrThrow("message")),
                        c.getInt(c.getColumnIndexOrThrow("type")),
                        c.getString(c.getColumnIndexOrThrow("url")),
                        c.getString(c.getColumnIndexOrThrow("local_url")),
                        c.getString(c.getColumnIndexOrThrow("current_user_id")),
                        c.getInt(c.getColumnIndexOrThrow("duration")),
                        c.getString(c.getColumnIndexOrThrow("message_id")),
                        SENDER_CONVERT.convertToEntityProperty(c.getString(c.getColumnIndexOrThrow("sender"))));
                bean.setLocal_id(c.getString(c.getColumnIndexOrThrow("local_id")));
                list.add(bean);
            }
        }
        return list;
    }

    private static String currentUserId() {
        return ThreeFanApp.getUserInfo().getData().getUserId();
    }
}
