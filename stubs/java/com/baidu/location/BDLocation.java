/*
 * Stand-in for the Baidu Location SDK's BDLocation (com.baidu.location), which no registry serves:
 * one fix with its address, POIs and result type.
 */
package com.baidu.location;

import java.util.List;

/**
 * Holds the values that LocationClient fills in through its setters. Until they are set, a fix
 * reads as failed: type 62, both coordinates Double.MIN_VALUE, and address, POI list and region
 * null.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType = TypeCriteriaException;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String province;
    private String city;
    private String district;
    private String street;
    private List<Poi> poiList;
    private PoiRegion poiRegion;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    void setAddress(String province, String city, String district, String street) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }

    void setPoiList(List<Poi> poiList) {
        this.poiList = poiList;
    }

    public PoiRegion getPoiRegion() {
        return poiRegion;
    }

    void setPoiRegion(PoiRegion poiRegion) {
        this.poiRegion = poiRegion;
    }
}
