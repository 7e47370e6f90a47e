/*
 * Wraps the v1/profile/{userId} reply so that its data field reads as one UserProfileInfoBean.
 */
package com.galbeto.threefan.bean;

/**
 * Reply of v1/profile/{userId}.
 */
public class UserProfileInfoDataBean extends BaseBean {
    private UserProfileInfoBean data;

    public UserProfileInfoBean getData() { return data; }
    public void setData(UserProfileInfoBean data) { this.data = data; }
}
