/*
 * Stand-in for the Baidu Location SDK's location settings (com.baidu.location.LocationClientOption).
 * Coordinates are reported as the device gives them, whatever the coordinate type.
 */
package com.baidu.location;

public class LocationClientOption {
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType;
    boolean needAddress;
    boolean openGps;
    boolean locationNotify;
    int scanSpan;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** With an address, a fix carries the city of the nearest place in the stand-ins' place list. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** With GPS on, the GPS provider is asked besides the network provider. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean notify) {
        locationNotify = notify;
    }

    /** Under 1000 ms: locate once per start(); else also report each update of the device, at most this often. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
