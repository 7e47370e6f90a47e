package com.galbeto.threefan.event;

/**
 * The callee declined video call messageId.
 */
public class RejectVideoEvent {
    public final String userId;
    public final String messageId;

    public RejectVideoEvent(String userId, String messageId) {
        this.userId = userId;
        this.messageId = messageId;
    }
}
