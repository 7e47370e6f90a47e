package com.galbeto.threefan.event;

/**
 * Video call messageId ended after duration seconds.
 */
public class StopVideoEvent {
    public final String userId;
    public final String messageId;
    public final int duration;

    public StopVideoEvent(String userId, String messageId, int duration) {
        this.userId = userId;
        this.messageId = messageId;
        this.duration = duration;
    }
}
