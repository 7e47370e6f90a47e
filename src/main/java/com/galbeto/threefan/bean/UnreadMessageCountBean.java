package com.galbeto.threefan.bean;

/**
 * Unread message count of one contact (userId) for the signed-in account (selfUserId).
 */
public class UnreadMessageCountBean {
    private String userId;
    private String selfUserId;
    private int count;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getSelfUserId() { return selfUserId; }
    public void setSelfUserId(String selfUserId) { this.selfUserId = selfUserId; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
