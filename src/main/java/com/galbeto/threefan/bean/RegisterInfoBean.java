package com.galbeto.threefan.bean;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Sign-up data filled step by step by the sign-up fragments and sent by RestClient.register.
 * One instance per process.
 */
public class RegisterInfoBean {
    private int gender;
    private int partnerAge;
    private int age;
    private String seeking;
    private String name;
    private String email;
    private String password;
    private String attachId;
    private String title;
    private String content;
    private ProfileLocationBean locationBean;
    private List<LocalMedia> ads;

    private static final RegisterInfoBean INSTANCE = new RegisterInfoBean();

    public static RegisterInfoBean getInstance() { return INSTANCE; }

    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public int getPartnerAge() { return partnerAge; }
    public void setPartnerAge(int partnerAge) { this.partnerAge = partnerAge; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public String getSeeking() { return seeking; }
    public void setSeeking(String seeking) { this.seeking = seeking; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getAttachId() { return attachId; }
    public void setAttachId(String attachId) { this.attachId = attachId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public ProfileLocationBean getLocationBean() { return locationBean; }
    public void setLocationBean(ProfileLocationBean locationBean) { this.locationBean = locationBean; }
    public List<LocalMedia> getAds() { return ads; }
    public void setAds(List<LocalMedia> ads) { this.ads = ads; }
}
