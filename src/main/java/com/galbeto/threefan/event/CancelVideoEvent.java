package com.galbeto.threefan.event;

/**
 * The caller cancelled video call messageId before it was answered (isCancelBySelf: by a tap).
 */
public class CancelVideoEvent {
    public final String userId;
    public final String messageId;
    public final boolean isCancelBySelf;

    public CancelVideoEvent(String userId, String messageId, boolean isCancelBySelf) {
        this.userId = userId;
        this.messageId = messageId;
        this.isCancelBySelf = isCancelBySelf;
    }
}
