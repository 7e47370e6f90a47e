package com.galbeto.threefan.bean;

import java.util.List;

/**
 * One ad of v1/get/ads. created is in unix seconds; subscribe is compared with "1" as text.
 */
public class AdDataBean extends BaseBean {
    private String id;
    private String userId;
    private String username;
    private int age;
    private int gender;
    private String avatar;
    private String title;
    private String content;
    private long created;
    private int online;
    private int verified;
    private String subscribe;
    private String chatId;
    private int couId;
    private String couName;
    private int sttId;
    private String sttName;
    private int citId;
    private String citName;
    private List<AdPhotoItemBean> attachments;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getCreated() { return created; }
    public void setCreated(long created) { this.created = created; }
    public int getOnline() { return online; }
    public void setOnline(int online) { this.online = online; }
    public int getVerified() { return verified; }
    public void setVerified(int verified) { this.verified = verified; }
    public String getSubscribe() { return subscribe; }
    public void setSubscribe(String subscribe) { this.subscribe = subscribe; }
    public String getChatId() { return chatId; }
    public void setChatId(String chatId) { this.chatId = chatId; }
    public int getCouId() { return couId; }
    public void setCouId(int couId) { this.couId = couId; }
    public String getCouName() { return couName; }
    public void setCouName(String couName) { this.couName = couName; }
    public int getSttId() { return sttId; }
    public void setSttId(int sttId) { this.sttId = sttId; }
    public String getSttName() { return sttName; }
    public void setSttName(String sttName) { this.sttName = sttName; }
    public int getCitId() { return citId; }
    public void setCitId(int citId) { this.citId = citId; }
    public String getCitName() { return citName; }
    public void setCitName(String citName) { this.citName = citName; }
    public List<AdPhotoItemBean> getAttachments() { return attachments; }
    public void setAttachments(List<AdPhotoItemBean> attachments) { this.attachments = attachments; }
}
