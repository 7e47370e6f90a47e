package com.galbeto.threefan.bean;

/**
 * A frame sent on the websocket as JSON; unset fields are left out.
 */
public class MessageSendBean {
    private String type;
    private String messageType;
    private String to;
    private String roomId;
    private String message;
    private String local_id;
    private String attachId;
    private String attachUrl;
    private String token;
    private String action;
    private String messageId;
    private String channel;
    private String duration;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getMessageType() { return messageType; }
    public void setMessageType(String messageType) { this.messageType = messageType; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getRoomId() { return roomId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getLocal_id() { return local_id; }
    public void setLocal_id(String local_id) { this.local_id = local_id; }
    public String getAttachId() { return attachId; }
    public void setAttachId(String attachId) { this.attachId = attachId; }
    public String getAttachUrl() { return attachUrl; }
    public void setAttachUrl(String attachUrl) { this.attachUrl = attachUrl; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
}
