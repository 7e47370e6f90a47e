package com.galbeto.threefan.event;

/**
 * A user was blocked: lists drop that user's entries.
 */
public class BlockUserEvent {
    public final String userId;

    public BlockUserEvent(String userId) {
        this.userId = userId;
    }
}
