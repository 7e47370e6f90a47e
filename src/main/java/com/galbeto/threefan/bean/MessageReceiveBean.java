package com.galbeto.threefan.bean;

/**
 * A "send" or "report" frame from the server. messageType: 1 text, 2 image, 7 video invite; created in unix seconds;
 * action is set on "report" frames.
 */
public class MessageReceiveBean extends MessageBaseBean {
    private String from;
    private String to;
    private String fromUsername;
    private String avatar;
    private int gender;
    private int messageType;
    private String messageId;
    private String historyId;
    private String localId;
    private String roomId;
    private String message;
    private long created;
    private String attachUrl;
    private int duration;
    private String token;
    private String action;

    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getFromUsername() { return fromUsername; }
    public void setFromUsername(String fromUsername) { this.fromUsername = fromUsername; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public int getMessageType() { return messageType; }
    public void setMessageType(int messageType) { this.messageType = messageType; }
    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public String getHistoryId() { return historyId; }
    public void setHistoryId(String historyId) { this.historyId = historyId; }
    public String getLocalId() { return localId; }
    public void setLocalId(String localId) { this.localId = localId; }
    public String getRoomId() { return roomId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public long getCreated() { return created; }
    public void setCreated(long created) { this.created = created; }
    public String getAttachUrl() { return attachUrl; }
    public void setAttachUrl(String attachUrl) { this.attachUrl = attachUrl; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
}
