/*
 * Holds the signed-in account in two parts: token carries the access and exchange tokens, and data
 * holds the user's own fields. The user fields and video chat settings sit in nested static
 * classes. getData().getVideoChatCfg().getCost() is the path to the chat price field.
 */
package com.galbeto.threefan.bean;

import java.io.Serializable;

/**
 * The signed-in user (reply of v1/signin and v1/user/register) plus the token set by the app;
 * stored by UserDetailDao.
 */
public class UserDetailBean extends BaseBean {
    private TokenInfoBean token;
    private UserDetailDataBean data;

    public TokenInfoBean getToken() { return token; }
    public void setToken(TokenInfoBean token) { this.token = token; }
    public UserDetailDataBean getData() { return data; }
    public void setData(UserDetailDataBean data) { this.data = data; }

    /**
     * Serializable lets this data travel in an Intent or Bundle extra. Because serialization walks
     * every field, DataItemBean and VideoChatCfgBean must be serializable too for that to succeed.
     */
    public static class UserDetailDataBean implements Serializable {
        private String userId;
        private String username;
        private String avatar;
        private DataItemBean gender;
        private int subscribe;
        private int coins;
        /**
         * A field that was never set stays null, so callers must check it before reading cost.
         */
        private VideoChatCfgBean videoChatCfg;

        public String getUserId() { return userId; }
        public void setUserId(String userId) { this.userId = userId; }
        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public DataItemBean getGender() { return gender; }
        public void setGender(DataItemBean gender) { this.gender = gender; }
        public int getSubscribe() { return subscribe; }
        public void setSubscribe(int subscribe) { this.subscribe = subscribe; }
        public int getCoins() { return coins; }
        public void setCoins(int coins) { this.coins = coins; }
        public VideoChatCfgBean getVideoChatCfg() { return videoChatCfg; }
        public void setVideoChatCfg(VideoChatCfgBean videoChatCfg) { this.videoChatCfg = videoChatCfg; }
    }

    /**
     * Carries a single int, cost, and is Serializable so it can be written as part of
     * UserDetailDataBean.
     */
    public static class VideoChatCfgBean implements Serializable {
        private int cost;

        public int getCost() { return cost; }
        public void setCost(int cost) { this.cost = cost; }
    }
}
