package com.galbeto.threefan.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One row of the like lists (v1/likedme/users, v1/liked/users); likedId is the paging cursor.
 */
public class ConnectionBean extends BaseBean {
    private String likedId;
    private String userId;
    private String username;
    private int age;
    private String avatar;
    private GenderBean gender;
    private LocationInfoBean location;
    private String chatId;
    private int subscribe;
    private int verified;
    private int online;
    private int isNew;

    public String getLikedId() { return likedId; }
    public void setLikedId(String likedId) { this.likedId = likedId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public GenderBean getGender() { return gender; }
    public void setGender(GenderBean gender) { this.gender = gender; }
    public LocationInfoBean getLocation() { return location; }
    public void setLocation(LocationInfoBean location) { this.location = location; }
    public String getChatId() { return chatId; }
    public void setChatId(String chatId) { this.chatId = chatId; }
    public int getSubscribe() { return subscribe; }
    public void setSubscribe(int subscribe) { this.subscribe = subscribe; }
    public int getVerified() { return verified; }
    public void setVerified(int verified) { this.verified = verified; }
    public int getOnline() { return online; }
    public void setOnline(int online) { this.online = online; }
    public int getIsNew() { return isNew; }
    public void setIsNew(int isNew) { this.isNew = isNew; }

    public static class GenderBean implements Serializable {
        @JSONField(alternateNames = {"value"})
        private int id;
        private String label;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
    }

    public static class LocationInfoBean implements Serializable {
        private String country;
        private String state;
        private String city;

        public String getCountry() { return country; }
        public void setCountry(String country) { this.country = country; }
        public String getState() { return state; }
        public void setState(String state) { this.state = state; }
        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
    }
}
