package com.galbeto.threefan.event;

/**
 * The ad of userId was liked in the ad detail.
 */
public class LikeAdEvent {
    public final String userId;

    public LikeAdEvent(String userId) {
        this.userId = userId;
    }
}
