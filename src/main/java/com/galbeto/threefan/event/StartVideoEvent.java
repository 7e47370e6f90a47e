package com.galbeto.threefan.event;

/**
 * The callee picked up video call messageId.
 */
public class StartVideoEvent {
    public final String userId;
    public final String messageId;

    public StartVideoEvent(String userId, String messageId) {
        this.userId = userId;
        this.messageId = messageId;
    }
}
