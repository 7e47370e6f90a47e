package com.galbeto.threefan.event;

/**
 * A user was reported.
 */
public class ReportUserEvent {
    public final String userId;

    public ReportUserEvent(String userId) {
        this.userId = userId;
    }
}
