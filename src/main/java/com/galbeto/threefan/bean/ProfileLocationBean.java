/*
 * Extends BaseBean with a location made of three DataItemBean parts, city, country and state. Each
 * is public and also reachable through a getter and setter.
 */
package com.galbeto.threefan.bean;

public class ProfileLocationBean extends BaseBean {
    /**
     * The fields are public, so callers such as code holding a FilterBean can read them directly
     * without the accessors.
     */
    public DataItemBean city;
    public DataItemBean country;
    public DataItemBean state;

    public DataItemBean getCity() {
        return city;
    }

    public void setCity(DataItemBean city) {
        this.city = city;
    }

    public DataItemBean getCountry() {
        return country;
    }

    public void setCountry(DataItemBean country) {
        this.country = country;
    }

    public DataItemBean getState() {
        return state;
    }

    public void setState(DataItemBean state) {
        this.state = state;
    }
}
