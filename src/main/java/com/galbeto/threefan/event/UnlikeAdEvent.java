package com.galbeto.threefan.event;

/**
 * The ad of userId was disliked in the ad detail.
 */
public class UnlikeAdEvent {
    public final String userId;

    public UnlikeAdEvent(String userId) {
        this.userId = userId;
    }
}
