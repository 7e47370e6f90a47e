package com.galbeto.threefan.event;

/**
 * The conversation with userId was deleted.
 */
public class DeleteMessageEvent {
    public final String userId;

    public DeleteMessageEvent(String userId) {
        this.userId = userId;
    }
}
