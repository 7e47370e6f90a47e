/*
 * Holds one user's profile, as found in UserProfileInfoDataBean.data, through plain getters and
 * setters. It covers identity, age, avatar, gender, location, verification state, subscription,
 * coins and the notice switch.
 */
package com.galbeto.threefan.bean;

/**
 * A profile of v1/profile/{userId}. verified: 1 verified, 2 pending; notice: notification switch.
 */
public class UserProfileInfoBean extends BaseBean {
    private String userId;
    private String username;
    private int age;
    private String avatar;
    private DataItemBean gender;
    private ProfileLocationBean location;
    /**
     * An int field that was never set reads 0, which is neither of the two documented states (1
     * verified, 2 pending).
     */
    private int verified;
    private int subscribe;
    private int coins;
    /**
     * notice is an int switch rather than a boolean, so code that changes it must write back
     * numbers in the form the server uses.
     */
    private int notice;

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
    public ProfileLocationBean getLocation() { return location; }
    public void setLocation(ProfileLocationBean location) { this.location = location; }
    public int getVerified() { return verified; }
    public void setVerified(int verified) { this.verified = verified; }
    public int getSubscribe() { return subscribe; }
    public void setSubscribe(int subscribe) { this.subscribe = subscribe; }
    public int getCoins() { return coins; }
    public void setCoins(int coins) { this.coins = coins; }
    public int getNotice() { return notice; }
    public void setNotice(int notice) { this.notice = notice; }
}
