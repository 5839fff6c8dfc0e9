/*
 * Shareable order summary: vehicle and parking text plus a share title, description, image and
 * url; every field, including vehicleid and seats, is a String.
 */
package com.lormemex.apps.bean;

import java.io.Serializable;

public class ShareOrder implements Serializable {
    public String parkingDesc;

    public String shareVehicleFid;
    public String vehicleid;
    public String vehicleCode;
    public String seriesName;
    public String brandName;
    public String seats;
    public String isTodayLimit;
    public String limitLine;
    public String feeDesc;
    public String shareTitle;
    public String shareDesc;
    public String shareImage;
    public String shareUrl;
}
