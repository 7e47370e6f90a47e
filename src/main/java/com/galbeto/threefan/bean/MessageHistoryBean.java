/*
 * Bean for one chat history message, holding ids, timestamp, text, type, remote url, duration and
 * sender. It also carries display flags (showLoading, isShowTime, isLocalData) and a localUrl kept
 * next to url.
 */
package com.galbeto.threefan.bean;

public class MessageHistoryBean extends BaseBean {
    private String messageId;
    private String chatroomId;
    private long created;
    private String historyId;
    private String message;
    private int type;
    private String url;
    private int duration;
    private MessageSenderBean sender;
    private boolean showLoading;// 是否显示加载
    /**
     * Uses underscore naming, so its accessors are getLocal_id and setLocal_id.
     */
    private String local_id;
    private String currentUserId;
    private boolean isShowTime;
    private boolean isLocalData;// 是否本地数据
    private String localUrl;

    public MessageHistoryBean() {
    }

    /**
     * Sets eleven of the fifteen fields, so showLoading, isShowTime and isLocalData start false
     * and local_id starts null. The argument order differs from the field order: localUrl and
     * currentUserId follow url, and messageId and sender come last.
     */
    public MessageHistoryBean(String chatroomId, long created, String historyId, String message, int type, String url, String localUrl,String currentUserId, int duration, String messageId, MessageSenderBean sender) {
        this.chatroomId = chatroomId;
        this.created = created;
        this.historyId = historyId;
        this.message = message;
        this.type = type;
        this.url = url;
        this.localUrl=localUrl;
        this.currentUserId=currentUserId;
        this.duration=duration;
        this.messageId=messageId;
        this.sender=sender;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    public String getChatroomId() {
        return chatroomId;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLocalData() {
        return isLocalData;
    }

    /**
     * The boolean setters drop the is prefix, giving setLocalData and setShowTime.
     */
    public void setLocalData(boolean localData) {
        isLocalData = localData;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    public String getLocal_id() {
        return local_id;
    }

    public void setLocal_id(String local_id) {
        this.local_id = local_id;
    }

    public MessageSenderBean getSender() {
        return sender;
    }

    public void setSender(MessageSenderBean sender) {
        this.sender = sender;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }
}
