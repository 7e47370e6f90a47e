/*
 * Holds one row of a search reply as plain fields with getters and setters; SearchListDataBean
 * carries a list of these as its data.
 */
package com.galbeto.threefan.bean;

/**
 * One result of v1/search; resultId is the paging cursor, member ("1" = VIP) is compared as text.
 */
public class SearchListBean extends BaseBean {
    private String resultId;
    private String userId;
    private String username;
    private int age;
    private String avatar;
    private DataItemBean gender;
    private String member;
    private int verified;
    private int online;
    private String chatId;
    private int iLiked;

    public String getResultId() { return resultId; }
    public void setResultId(String resultId) { this.resultId = resultId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public DataItemBean getGender() { return gender; }
    public void setGender(DataItemBean gender) { this.gender = gender; }
    public String getMember() { return member; }
    public void setMember(String member) { this.member = member; }
    public int getVerified() { return verified; }
    public void setVerified(int verified) { this.verified = verified; }
    public int getOnline() { return online; }
    public void setOnline(int online) { this.online = online; }
    public String getChatId() { return chatId; }
    public void setChatId(String chatId) { this.chatId = chatId; }
    /**
     * The lower-case i after get keeps the JavaBeans property name equal to the field name iLiked,
     * since getILiked would name the property ILiked.
     */
    public int getiLiked() { return iLiked; }
    public void setiLiked(int iLiked) { this.iLiked = iLiked; }
}
