package com.galbeto.threefan.bean;

/**
 * Sender of a chat message; stored as JSON text by MessageSenderConvert.
 */
public class MessageSenderBean {
    private String userId;
    private String name;
    private String avatar;
    private int gender;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
}
