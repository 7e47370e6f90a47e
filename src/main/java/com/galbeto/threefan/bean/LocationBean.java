package com.galbeto.threefan.bean;

/**
 * A place picked in the location dialog or found by the location manager (ids, names, or only the GPS position).
 */
public class LocationBean {
    private int countryId;
    private String countryName;
    private int stateId;
    private String stateName;
    private int cityId;
    private String cityName;
    private String gps_longitude;
    private String gps_latitude;

    public int getCountryId() { return countryId; }
    public void setCountryId(int countryId) { this.countryId = countryId; }
    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    public int getStateId() { return stateId; }
    public void setStateId(int stateId) { this.stateId = stateId; }
    public String getStateName() { return stateName; }
    public void setStateName(String stateName) { this.stateName = stateName; }
    public int getCityId() { return cityId; }
    public void setCityId(int cityId) { this.cityId = cityId; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    public void setGps_longitude(String gps_longitude) { this.gps_longitude = gps_longitude; }
    public void setGps_latitude(String gps_latitude) { this.gps_latitude = gps_latitude; }
}
