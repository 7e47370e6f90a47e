package com.galbeto.threefan.event;

/**
 * The unread count of the conversation with userId is now count.
 */
public class RefreshUnreadMessage {
    public final String userId;
    public final int count;

    public RefreshUnreadMessage(String userId, int count) {
        this.userId = userId;
        this.count = count;
    }
}
