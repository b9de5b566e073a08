/*
 * Stand-in for the Baidu Location SDK's LocationClientOption (com.baidu.location), which no
 * registry serves: the options the app sets, kept for LocationClient.
 */
package com.baidu.location;

public final class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private boolean needAddress;
    private boolean needDeviceDirect;
    private boolean openGps;
    private boolean locationNotify;
    private boolean needPoiList;
    private boolean needLocationDescribe;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /**
     * The coordinate type is kept but never read, like the mode and GPS settings: the setting's
     * coordinates come back unchanged, while the SDK returns them in the coordinate system named
     * here.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
        this.needPoiList = needPoiList;
    }

    boolean isNeedPoiList() {
        return needPoiList;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    boolean isNeedLocationDescribe() {
        return needLocationDescribe;
    }
}
