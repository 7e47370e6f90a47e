/*
 * Bean for one entry in a message list. It combines the contact's details (name, age, avatar,
 * gender) with chat data such as the chat id, last message, creation time and counters, plus a
 * localNewCount field beside newMsg.
 */
package com.galbeto.threefan.bean;

public class MessageListBean extends BaseBean {
    private int age;
    private String avatar;
    /**
     * Several status values, avatarApproved, iLiked, likedMe, online, subscribe and verified, are
     * ints rather than booleans, so their meaning lies in the numbers callers compare them
     * against.
     */
    private int avatarApproved;
    private String chatId;
    private String contactId;
    private long created;
    /**
     * gender is a DataItemBean, while partnerGender below is a plain int.
     */
    private DataItemBean gender;
    private int iLiked;
    private String lastMsg;
    private int likedMe;
    private int newMsg;
    private int online;
    private int partnerAge;
    private int partnerGender;
    private int subscribe;
    private String userId;
    private String username;
    private int verified;
    /**
     * Kept as a counter separate from newMsg; nothing here links the two.
     */
    private int localNewCount;

    public int getLocalNewCount() {
        return localNewCount;
    }

    public void setLocalNewCount(int localNewCount) {
        this.localNewCount = localNewCount;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAvatarApproved() {
        return avatarApproved;
    }

    public void setAvatarApproved(int avatarApproved) {
        this.avatarApproved = avatarApproved;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public DataItemBean getGender() {
        return gender;
    }

    public void setGender(DataItemBean gender) {
        this.gender = gender;
    }

    /**
     * Accessor names keep the lower-case i of iLiked, giving getiLiked and setiLiked.
     */
    public int getiLiked() {
        return iLiked;
    }

    public void setiLiked(int iLiked) {
        this.iLiked = iLiked;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public int getLikedMe() {
        return likedMe;
    }

    public void setLikedMe(int likedMe) {
        this.likedMe = likedMe;
    }

    public int getNewMsg() {
        return newMsg;
    }

    public void setNewMsg(int newMsg) {
        this.newMsg = newMsg;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getPartnerAge() {
        return partnerAge;
    }

    public void setPartnerAge(int partnerAge) {
        this.partnerAge = partnerAge;
    }

    public int getPartnerGender() {
        return partnerGender;
    }

    public void setPartnerGender(int partnerGender) {
        this.partnerGender = partnerGender;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }
}
