/*
 * Holder for a set of filter choices: a distance value, gender selections, an anyWhere value, a
 * location, an age range and a sort type. Each is exposed both as a public field and through a
 * getter and setter.
 */
package com.galbeto.threefan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so an instance can go into an Intent or Bundle extra; that succeeds only if the
 * referenced DataItemBean, ProfileLocationBean and MatchAge values serialize too.
 */
public class FilterBean implements Serializable {

    public int distanceProgress;
    public List<DataItemBean> matchGender;//匹配性别
    /**
     * Kept as an int rather than a boolean, so callers compare numbers.
     */
    public int anyWhere;
    public ProfileLocationBean profileLocationBean;//地点
    public MatchAge matchAge;

    public String sortByType;


    public int getDistanceProgress() {
        return distanceProgress;
    }

    public void setDistanceProgress(int distanceProgress) {
        this.distanceProgress = distanceProgress;
    }

    public List<DataItemBean> getMatchGender() {
        return matchGender;
    }

    public void setMatchGender(List<DataItemBean> matchGender) {
        this.matchGender = matchGender;
    }

    public int getAnyWhere() {
        return anyWhere;
    }

    public void setAnyWhere(int anyWhere) {
        this.anyWhere = anyWhere;
    }

    public ProfileLocationBean getProfileLocationBean() {
        return profileLocationBean;
    }

    public void setProfileLocationBean(ProfileLocationBean profileLocationBean) {
        this.profileLocationBean = profileLocationBean;
    }

    public MatchAge getMatchAge() {
        return matchAge;
    }

    public void setMatchAge(MatchAge matchAge) {
        this.matchAge = matchAge;
    }

    public String getSortByType() {
        return sortByType;
    }

    public void setSortByType(String sortByType) {
        this.sortByType = sortByType;
    }
}
